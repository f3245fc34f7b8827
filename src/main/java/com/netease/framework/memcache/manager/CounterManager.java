package com.netease.framework.memcache.manager;

/**
 * 缓存计数器接口
 */
public interface CounterManager {

	/**
	 * add(参数多了一个_hash)
	 */
	boolean addCounter(String _key, long _counter, Integer _hash);

	/**
	 * @param _key 计数器名称
	 * @param _counter 计数器初始值
	 * @return boolean
	 */
	boolean addCounter(String _key, long _counter);

	/**
	 * add(参数多了一个_expiry)
	 */
	boolean addCounter(String _key, long _counter, Long _expiry);

	/**
	 * add(参数多了一个_expiry, _hash)
	 */
	boolean addCounter(String _key, long _counter, Long _expiry, Integer _hash);

	/**
	 * decr(参数多了一个_hash)
	 */
	long decr(String _key, long _dec, Integer _hash);

	/**
	 * decrement(参数少了一个_hash)
	 */
	long decr(String _key, long _dec);

	/**
	 * get(参数多了一个_hash)
	 */
	long getCounter(String _key, Integer _hash);

	/**
	 * @param _key 计数器key
	 * @return long
	 */
	long getCounter(String _key);

	/**
	 * incr(参数多了一个_hash)
	 */
	long incr(String _key, long _inc, Integer _hash);

	/**
	 * increment(参数少了一个_hash)
	 */
	long incr(String _key, long _inc);

	/**
	 * set(参数多了一个_hash)
	 */
	boolean setCounter(String _key, long _counter, Integer _hash);

	/**
	 * @param _key 计数器名称
	 * @param _counter 计数器值
	 * @return boolean
	 */
	boolean setCounter(String _key, long _counter);

	/**
	 * set(参数多了一个_expiry)
	 */
	boolean setCounter(String _key, long _counter, Long _expiry);

	/**
	 * set(参数多了一个_expiry, _hash)
	 */
	boolean setCounter(String _key, long _counter, Long _expiry, Integer _hash);
}
