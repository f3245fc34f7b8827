/*
 * Reads and writes domain objects, id lists, counts and id/policy-id tables in memcache through
 * the injected MemcacheManager. On a miss it calls a caller-supplied callback and stores what that
 * callback returns. Object keys come from CacheKeyGenerator using the injected ObjectConfig, so
 * both must be set before any call. A subkey adds one level of lookup: its own cache entry holds
 * the primary object key, which getObjectBySubKey fills and removeObject and removeObjectBySubkey
 * clear. Batch lookups fetch distinct ids with one getMulti, load only the misses through the
 * callback, and add those objects one by one.
 */
package com.netease.framework.memcache.manager.impl;

import com.netease.framework.config.ObjectConfig;
import com.netease.framework.config.ObjectConfigInside;
import com.netease.framework.config.SubkeyConfig;
import com.netease.framework.memcache.Subkey;
import com.netease.framework.memcache.manager.MemcacheManager;
import com.netease.framework.memcache.manager.ObjectCacheManager;
import com.netease.framework.memcache.manager.VersionCacheManager;
import com.netease.framework.memcache.manager.callback.CacheObjectHandler;
import com.netease.framework.memcache.manager.callback.MissedCountGetter;
import com.netease.framework.memcache.manager.callback.MissedIdGetter;
import com.netease.framework.memcache.manager.callback.MissedIdsAndPolicyIdsGetter;
import com.netease.framework.memcache.manager.callback.MissedIdsGetter;
import com.netease.framework.memcache.manager.callback.MissedObjectGetter;
import com.netease.framework.memcache.manager.callback.MissedObjectsGetter;
import com.netease.framework.memcache.util.CacheKeyGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * memcache管理实现。
 * 
 * @param <DomainObject>
 *            对象类型。
 */
public class ObjectCacheManagerImpl<DomainObject extends Serializable>
		implements ObjectCacheManager<DomainObject>, ObjectConfigInside {
	private static final Logger logger = Logger
			.getLogger(ObjectCacheManagerImpl.class);

	private MemcacheManager memcacheManager;

	private ObjectConfig objectConfig;

	private VersionCacheManager versionCacheManager;

	/**
	 * @return the versionCacheManager
	 */
	public VersionCacheManager getVersionCacheManager() {
		return versionCacheManager;
	}

	/**
	 * @param _versionCacheManager
	 *            the versionCacheManager to set
	 */
	public void setVersionCacheManager(VersionCacheManager _versionCacheManager) {
		versionCacheManager = _versionCacheManager;
	}

	/**
	 * @return the memcacheManager
	 */
	public MemcacheManager getMemcacheManager() {
		return memcacheManager;
	}

	/**
	 * @param _memcacheManager
	 *            the memcacheManager to set
	 */
	public void setMemcacheManager(MemcacheManager _memcacheManager) {
		memcacheManager = _memcacheManager;
	}

	/**
	 * @return the objectConfig
	 */
	public ObjectConfig getObjectConfig() {
		return objectConfig;
	}

	/**
	 * @param _objectConfig
	 *            the objectConfig to set
	 */
	public void setObjectConfig(ObjectConfig _objectConfig) {
		objectConfig = _objectConfig;
	}

	/**
	 * On a miss the callback's ids are stored with add, so a value another caller wrote in the
	 * meantime is not overwritten. A negative expiryTime stores the ids without an expiry. A
	 * cached value of another type raises ClassCastException; the entry is then removed and null
	 * is returned, so the next call reloads it.
	 */
	public Long[] getIds(String key, MissedIdsGetter missedIdsGetter,
			long expiryTime) {
		if (logger.isDebugEnabled()) {
			logger.debug("get " + key);
		}
		try {
			Long[] ids = (Long[]) getMemcacheManager().get(key);
			if (ids == null) {
				ids = missedIdsGetter.getMissedObjectIds();
				if (expiryTime < 0) {
					getMemcacheManager().add(key, ids);
				} else
					getMemcacheManager().add(key, ids, expiryTime);
			}
			return ids;
		} catch (ClassCastException e) {
			logger.warn("\u53d6" + key + "\u65f6\uff0c\u8f6c\u5316\u5931\u8d25", e);
			getMemcacheManager().remove(key);
			return null;
		}
	}

	/**
	 * The subkey entry is resolved to the primary key first. If that entry exists but the object
	 * is gone, the object is reloaded, and a null reload also deletes the stale subkey entry. If
	 * the subkey entry is missing, a loaded object is stored under its own generated key and the
	 * subkey entry is then added pointing at that key. The handler runs only for a non-null
	 * result.
	 */
	public DomainObject getObjectBySubKey(Subkey subkey,
			MissedObjectGetter<DomainObject> missedObjectGetter,
			CacheObjectHandler<DomainObject> cacheObjectHandler) {
		String key = getKeyBySubkey(subkey);
		DomainObject object = null;
		if (key != null) {
			object = (DomainObject) getMemcacheManager().get(key);
			if (object == null) {
				object = missedObjectGetter.getMissedObject();
				if (object != null) {
					getMemcacheManager().add(key, object);
				} else {
					removeKeyBySubkey(subkey);
				}
			}
		} else {
			object = missedObjectGetter.getMissedObject();
			if (object != null) {
				key = CacheKeyGenerator.genKeyFromObject(object,
						getObjectConfig());
				// set replaces any older copy under the primary key before the subkey entry is
				// made to point at it.
				getMemcacheManager().set(key, object);
				String subkeyKey = genSubkeyKey(subkey);
				getMemcacheManager().add(subkeyKey, key);
			}
		}
		if (object != null) {
			cacheObjectHandler.handleAfterGet(object);
		}
		return object;
	}

	/**
	 * The SubkeyConfig is looked up by the subkey's name, and the key is built from the subkey's
	 * values, so the object config must define that name.
	 */
	private String genSubkeyKey(Subkey subkey) {
		SubkeyConfig subkeyConfig = getObjectConfig().getSubkeyConfig(
				subkey.getName());
		return subkeyConfig.genKeyFromValues(subkey.getValues());
	}

	private boolean removeKeyBySubkey(Subkey subkey) {
		String key = genSubkeyKey(subkey);
		return getMemcacheManager().remove(key);
	}

	private String getKeyBySubkey(Subkey subkey) {
		String key = genSubkeyKey(subkey);
		return (String) getMemcacheManager().get(key);
	}

	public boolean updateObject(DomainObject object) {
		String key = CacheKeyGenerator.genKeyFromObject(object,
				getObjectConfig());
		return getMemcacheManager().set(key, object);
	}

	public boolean addObject(DomainObject object) {
		String key = CacheKeyGenerator.genKeyFromObject(object,
				getObjectConfig());
		return getMemcacheManager().add(key, object);
	}

	/**
	 * The primary entry is deleted, then the entry for each SubkeyConfig in the object config,
	 * with keys derived from the object's own fields. Only the primary removal decides the return
	 * value.
	 */
	public boolean removeObject(DomainObject object) {
		String key = CacheKeyGenerator.genKeyFromObject(object,
				getObjectConfig());
		boolean removed = getMemcacheManager().remove(key);
		Collection<SubkeyConfig> subkeyInfos = getObjectConfig()
				.getSubkeyInfos().values();
		for (SubkeyConfig subkeyConfig : subkeyInfos) {
			key = subkeyConfig.genKeyFromObject(object);
			getMemcacheManager().remove(key);
		}
		return removed;
	}

	public Long[] getIds(String key, MissedIdsGetter missedIdsGetter) {
		return getIds(key, missedIdsGetter, -1);
	}

	public long getCount(String key, MissedCountGetter missedCountGetter) {
		return getCount(key, missedCountGetter, -1);
	}

	/**
	 * An expiryMillis of zero or less stores the count without an expiry, so the two-argument
	 * overload's -1 caches it with no expiry. Unlike getIds, a value of zero also falls in this
	 * case.
	 */
	public long getCount(String key, MissedCountGetter missedCountGetter,
			long expiryMillis) {
		Long count = (Long) this.getMemcacheManager().get(key);
		if (count == null) {
			count = missedCountGetter.getMissedCount();
			if (expiryMillis <= 0) {
				this.getMemcacheManager().add(key, count);
			} else {
				this.getMemcacheManager().add(key, count, expiryMillis);
			}
		}
		return count;
	}

	private String[] genKeys(Long[] ids) {
		String[] keys = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			keys[i] = CacheKeyGenerator.genKeyFromId(ids[i], getObjectConfig());
		}
		return keys;
	}

	/**
	 * Keys and ids are walked in parallel because _keys[i] was generated from _ids[i]. Each id
	 * whose key has no cached object is collected. The logged count is ids minus hits: for
	 * example, 5 ids with 3 hits logs 2.
	 */
	private List<Long> getMissedIds(Long[] _ids, String[] _keys,
			Map<String, DomainObject> _objectsFromCache) {
		if (logger.isInfoEnabled()) {
			int missedNumber = _ids.length - _objectsFromCache.size();
			logger.info("missing " + missedNumber + " keys!");
		}
		List<Long> missedIds = new ArrayList<Long>();
		for (int i = 0; i < _keys.length; i++) {
			if (!_objectsFromCache.containsKey(_keys[i])) {
				missedIds.add(_ids[i]);
			}
		}
		return missedIds;
	}

	/**
	 * Each loaded object is added to the cache and put into the map under the key generated from
	 * the object itself. The ordered lookup later uses keys generated from ids, so it finds the
	 * object only when both generators give the same key.
	 */
	private void mergeObjects(Map<String, DomainObject> keyObjectMap,
			List<DomainObject> missedObjects) {
		for (DomainObject object : missedObjects) {
			String key = CacheKeyGenerator.genKeyFromObject(object,
					getObjectConfig());
			addObject(object);
			keyObjectMap.put(key, object);
		}
	}

	public boolean removeObjectById(long id) {
		String key = CacheKeyGenerator.genKeyFromId(id, getObjectConfig());
		return getMemcacheManager().remove(key);
	}

	/**
	 * Duplicate ids are removed once per occurrence, and only the calls that report success are
	 * counted.
	 */
	public int removeObjectsByIds(Long[] _ids) {
		int removed = 0;
		for (int i = 0; i < _ids.length; i++) {
			if (removeObjectById(_ids[i])) {
				removed++;
			}
		}
		return removed;
	}

	/**
	 * When the subkey entry is present, both the object entry it names and the subkey entry are
	 * removed. Otherwise the id comes from the callback and only the primary entry is removed.
	 */
	public boolean removeObjectBySubkey(Subkey subkey,
			MissedIdGetter missedIdGetter) {
		String key = getKeyBySubkey(subkey);
		if (key == null) {
			long id = missedIdGetter.getMissedObjectId();
			return removeObjectById(id);
		} else {
			boolean removed = getMemcacheManager().remove(key);
			removeKeyBySubkey(subkey);
			return removed;
		}
	}

	public DomainObject getObjectById(long id) {
		String key = CacheKeyGenerator.genKeyFromId(id, getObjectConfig());
		return (DomainObject) getMemcacheManager().get(key);
	}

	/**
	 * A miss is loaded through the callback and stored with add. The handler runs on cache hits
	 * and on loaded objects alike.
	 */
	public DomainObject getObjectById(long id,
			MissedObjectGetter<DomainObject> missedObjectGetter,
			CacheObjectHandler<DomainObject> cacheObjectHandler) {
		DomainObject object = getObjectById(id);
		if (object == null) {
			object = missedObjectGetter.getMissedObject();
			if (object != null) {
				addObject(object);
			}
		}
		if (object != null) {
			cacheObjectHandler.handleAfterGet(object);
		}
		return object;
	}

	/**
	 * Ids are deduplicated so each key is fetched once, and a null getMulti result counts as no
	 * hits. The loader is called only when it is given and some distinct id missed; a null loader
	 * leaves the misses out. With order set, results follow the original ids, duplicates included:
	 * ids {3,1,3}, all found, yield three objects in that order. Ids that are not found are logged
	 * and skipped. Without order, each object appears once, in the map's order.
	 */
	public List<DomainObject> getObjectsByIds(Long[] ids, boolean order,
			MissedObjectsGetter<DomainObject> missedObjectsGetter,
			CacheObjectHandler<DomainObject> cacheObjectHandler) {
		if (ids == null || ids.length == 0) {
			return Collections.emptyList();
		}
		Long[] dIds = getDistinctIds(ids);

		String[] keys = genKeys(dIds);

		Map<String, DomainObject> objectsFromCache = getMemcacheManager()
				.getMulti(keys);
		if (objectsFromCache == null) {
			objectsFromCache = new HashMap<String, DomainObject>();
		}
		if (missedObjectsGetter != null
				&& objectsFromCache.size() != dIds.length) {
			List<Long> missedIds = getMissedIds(dIds, keys, objectsFromCache);
			List<DomainObject> objectFromDatabase = missedObjectsGetter
					.getMissedObjects(missedIds.toArray(new Long[0]));
			mergeObjects(objectsFromCache, objectFromDatabase);
		}

		List<DomainObject> retList = new ArrayList<DomainObject>();
		if (order) {
			// Keys are regenerated from the original ids, because the HashSet in getDistinctIds
			// lost the input order.
			keys = genKeys(ids);
			for (int i = 0; i < keys.length; i++) {
				DomainObject object = objectsFromCache.get(keys[i]);
				if (object == null) {
					logger.warn("id\u4e3a" + ids[i] + "\u7684" + getObjectConfig().getName()
							+ "\u5bf9\u8c61\u6ca1\u6709\u627e\u5230\u3002");
				} else {
					retList.add(object);
				}
			}
		} else {
			for (DomainObject object : objectsFromCache.values()) {
				retList.add(object);
			}
		}
		if (cacheObjectHandler != null) {
			for (DomainObject object : retList) {
				cacheObjectHandler.handleAfterGet(object);
			}
		}
		return retList;
	}

	/**
	 * The returned array's order is unspecified, so callers must not pair it positionally with the
	 * input array.
	 */
	private Long[] getDistinctIds(Long[] ids) {
		Set<Long> dIds = new HashSet<Long>();
		for (Long id : ids) {
			dIds.add(id);
		}
		return dIds.toArray(new Long[0]);
	}

	public Long[][] getIdsAndPolicyIds(String key,
			MissedIdsAndPolicyIdsGetter missedIdsAndPolicyIdsGetter) {
		return getIdsAndPolicyIds(key, missedIdsAndPolicyIdsGetter, -1);
	}

	/**
	 * Uses the same miss, expiry and ClassCastException handling as getIds, for a two-dimensional
	 * Long array.
	 */
	public Long[][] getIdsAndPolicyIds(String key,
			MissedIdsAndPolicyIdsGetter missedIdsAndPolicyIdsGetter,
			long expiryTime) {
		if (logger.isDebugEnabled()) {
			logger.debug("get " + key);
		}
		try {
			Long[][] ids = (Long[][]) getMemcacheManager().get(key);
			if (ids == null) {
				ids = missedIdsAndPolicyIdsGetter
						.getMissedObjectIdsAndPolicyIds();
				if (expiryTime < 0) {
					getMemcacheManager().add(key, ids);
				} else
					getMemcacheManager().add(key, ids, expiryTime);
			}
			return ids;
		} catch (ClassCastException e) {
			logger.warn("\u53d6" + key + "\u65f6\uff0c\u8f6c\u5316\u5931\u8d25", e);
			getMemcacheManager().remove(key);
			return null;
		}
	}

}
