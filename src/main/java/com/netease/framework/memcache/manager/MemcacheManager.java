package com.netease.framework.memcache.manager;

import java.util.Map;

/**
 * 缓存管理器接口
 */
public interface MemcacheManager {

	/**
	 * 增加一个缓存对象。
	 * 
	 * @param _key
	 *            缓存对象的键值
	 * @param _value
	 *            缓存对象
	 * @return true 设置缓存成功； false 设置缓存失败
	 */
	boolean add(String _key, Object _value);

	/**
	 * 增加一个带过期时间的缓存对象。
	 * 
	 * @param _key
	 *            缓存对象的键值
	 * @param _value
	 *            缓存对象
	 * @param _expiry
	 *            缓存过期时间
	 * @return true 设置缓存成功； false 设置缓存失败
	 */
	boolean add(String _key, Object _value, long _expiry);

	/**
	 * 根据键值从缓存中取出缓存对象。
	 * 
	 * @param _key
	 *            缓存对象的键值
	 * @return 返回缓存对象，如果没有，则返回null
	 */
	Object get(String _key);

	/**
	 * 一次取多个键所对应的缓存对象，返回一个映射缓存对象
	 * 
	 * @param _key
	 *            要取对象的键值
	 * @return 包含根据一次取多个键所对应的缓存对象，映射map
	 */
	Map getMulti(String[] _key);

	/**
	 * 判断缓存中是否存在指定键值的对象。
	 * 
	 * @param _key
	 *            缓存对象的键
	 * @return true 存在； false 不存在
	 */
	boolean keyExists(String _key);

	/**
	 * 删除缓存对象
	 * 
	 * @param _key
	 *            缓存对象的键
	 * @return true 删除成功； false 删除失败
	 */
	boolean remove(String _key);

	/**
	 * 设置缓存对象
	 * 
	 * @param _key
	 *            缓存对象的键
	 * @param _value
	 *            缓存对象
	 * @return true 设置成功； false 设置失败
	 */
	boolean set(String _key, Object _value);

	/**
	 * 设置缓存对象
	 * 
	 * @param _key
	 *            缓存对象的键
	 * @param _value
	 *            缓存对象
	 * @param _expiry
	 *            缓存过期时间，相对当前时间的毫秒数
	 * @return true 设置成功； false 设置失败
	 */
	boolean set(String _key, Object _value, long _expiry);

	/**
	 * 对计数器进行减量(decrement)操作。 该方法针对指定缓存对象必须是一个类型为long的变量
	 * 
	 * @param _key
	 *            缓存的key值
	 * @param _dec
	 *            减量
	 * @return long 减量后的计数器的值
	 */
	long decrCounter(String _key, long _dec);

	/**
	 * 对计数器进行增量(increment)操作。 该方法针对指定缓存对象必须是一个类型为long的变量
	 * 
	 * @param _key
	 *            缓存的key值
	 * @param _inc
	 *            增量
	 * @return long 增量后的计数器的值
	 */
	long incrCounter(String _key, long _inc);

	/**
	 * 设置一个计数器
	 * 
	 * @param _key
	 *            计数器键值
	 * @param _counter
	 *            计数器值
	 * @return true 设置成功，false 设置失败
	 */
	boolean addCounter(String _key, long _counter);

	/**
	 * 保存一个计数器缓存，如果存在该缓存，则新计数器值替换该缓存中的计数器值。
	 * 
	 * @param _key
	 *            计数器键值
	 * @param _counter
	 *            计数器
	 * @return true 设置成功，false 设置失败
	 */
	boolean storeCounter(String _key, long _counter);

	/**
	 * 获得一个计数器对象
	 * 
	 * @param _key
	 *            计数器键值
	 * @return 得到的计数器
	 */
	long getCounter(String _key);
}
