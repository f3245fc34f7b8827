package com.netease.framework.memcache.manager;

import com.netease.framework.memcache.Subkey;
import com.netease.framework.memcache.manager.callback.CacheObjectHandler;
import com.netease.framework.memcache.manager.callback.MissedCountGetter;
import com.netease.framework.memcache.manager.callback.MissedIdGetter;
import com.netease.framework.memcache.manager.callback.MissedIdsAndPolicyIdsGetter;
import com.netease.framework.memcache.manager.callback.MissedIdsGetter;
import com.netease.framework.memcache.manager.callback.MissedObjectGetter;
import com.netease.framework.memcache.manager.callback.MissedObjectsGetter;

import java.io.Serializable;
import java.util.List;

/**
 * Cache of domain objects looked up by ID or by Subkey. On a miss, the supplied getter callbacks
 * load the data and the handler callbacks receive what was fetched. The type is bounded to
 * Serializable, so only serializable objects can be cached.
 */
public interface ObjectCacheManager<DomainObject extends Serializable> {

	/**
	 * 添加新的缓存对象。
	 */
	boolean addObject(DomainObject _obj);

	/**
	 * 从缓存中获取相应的id列表
	 * 
	 * @param _cmKey
	 *            缓存的key
	 * @param _missedIdsGetter
	 *            当缓存未命中时获取缺失数据的回调函数
	 * @param _expirySeconds
	 *            此查询结果的有效期
	 * @return 从Cache中获取的id数组。
	 * 
	 */
	Long[] getIds(String _cmKey, MissedIdsGetter _missedIdsGetter,
			long _expirySeconds);

	/**
	 * Same as the overload above, but the caller gives no validity period for the cached ID list,
	 * so the implementation chooses it.
	 */
	Long[] getIds(String _cmKey, MissedIdsGetter _missedIdsGetter);

	/**
	 * 从缓存中获取相应的id列表及policyIds
	 * 
	 * @param _cmKey
	 *            缓存的key
	 * @param _missedIdsAndPolicyIdsGetter
	 *            当缓存未命中时获取缺失数据的回调函数
	 * @param _expirySeconds
	 *            此查询结果的有效期
	 * @return 从Cache中获取的id,policyId数组。
	 * 
	 */
	Long[][] getIdsAndPolicyIds(String _cmKey,
			MissedIdsAndPolicyIdsGetter _missedIdsAndPolicyIdsGetter,
			long _expirySeconds);

	/**
	 * Overload without _expirySeconds. As with the callback, result[0] holds the IDs and result[1]
	 * holds the policy IDs.
	 */
	Long[][] getIdsAndPolicyIds(String _cmKey,
			MissedIdsAndPolicyIdsGetter _missedIdsAndPolicyIdsGetter);

	/**
	 * 从缓存中获取相应的总数
	 * 
	 * @param _cmKey
	 *            缓存的key
	 * @param _missedCountGetter
	 *            当缓存未命中时获取缺失数据的回调函数
	 */
	long getCount(String _cmKey, MissedCountGetter _missedCountGetter);

	/**
	 * Variant of getCount where the caller also gives how long the cached count stays valid, in
	 * seconds as the name states.
	 */
	long getCount(String _cmKey, MissedCountGetter _missedCountGetter,
			long _expirySeconds);

	/**
	 * 根据对象ID从缓存中获取对象
	 * 
	 * @param _id
	 *            缓存对象的ID号
	 * @return 缓存中的对象
	 */
	DomainObject getObjectById(long _id);

	/**
	 * 根据对象ID从缓存中获取对象。如果缓存中对象不存在，调用_missedObjectGetter接口。
	 * 
	 * @param _id
	 *            缓存对象的ID号
	 * @param _missedObjectGetter
	 *            当缓存未命中时获取缺失数据的回调函数
	 * @param _cacheObjectHandler
	 *            回调函数
	 * @return 获取到的对象
	 */
	DomainObject getObjectById(long _id,
			MissedObjectGetter<DomainObject> _missedObjectGetter,
			CacheObjectHandler<DomainObject> _cacheObjectHandler);

	/**
	 * 根据Subkey条件获取缓存对象。
	 * 
	 * @param _subkey
	 *            过滤key
	 * @param _missedObjectGetter
	 *            当缓存未命中时获取缺失数据的回调函数
	 * @param _cacheObjectHandler
	 *            获取对象后的回调函数
	 * @return 获取到的对象
	 */
	DomainObject getObjectBySubKey(Subkey _subkey,
			MissedObjectGetter<DomainObject> _missedObjectGetter,
			CacheObjectHandler<DomainObject> _cacheObjectHandler);

	/**
	 * 根据_isUseCache确定是否从Cache中获取对象
	 * 
	 * @param _ids
	 *            对象的ID号
	 * @param _isUseCache
	 *            是否使用缓存
	 * @param _missedObjectsGetter
	 *            当缓存未命中时获取缺失数据的回调函数
	 * @param _cacheObjectHandler
	 *            获取对象后的回调函数
	 * @return 获取到的对象列表
	 */
	List<DomainObject> getObjectsByIds(Long[] _ids, boolean _isUseCache,
			MissedObjectsGetter<DomainObject> _missedObjectsGetter,
			CacheObjectHandler<DomainObject> _cacheObjectHandler);

	/**
	 * 根据Subkey条件从缓存中删除缓存对象
	 * 
	 * @param _subkey
	 *            过滤key
	 * @param _missedIdGetter
	 *            当缓存中未命中，则调用_missedIdGetter获取应该删除的对象的ID号。
	 */
	boolean removeObjectBySubkey(Subkey _subkey, MissedIdGetter _missedIdGetter);

	/**
	 * 从缓存中删除指定ID的对象
	 * 
	 * @param _id
	 *            从缓存中删除该对象
	 */
	boolean removeObjectById(long _id);

	/**
	 * 从缓存中删除多个ID的对象
	 * 
	 * @param _ids
	 *            从缓存中删除这些对象
	 */
	int removeObjectsByIds(Long[] _ids);

	/**
	 * 从缓存中删除指定的对象。
	 * 
	 * @param _obj
	 *            从缓存中删除该对象
	 */
	boolean removeObject(DomainObject _obj);

	/**
	 * 更新或存储对象。
	 * 
	 * @param _obj
	 *            要更新的对象
	 */
	boolean updateObject(DomainObject _obj);
}
