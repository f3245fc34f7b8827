/*
 * Adds id-keyed caching on top of IDObjectDaoCacheBase. Single and batch reads go through the
 * object cache manager with callbacks that load only missed ids from the wrapped DAO. Writes go to
 * the target first and evict cache entries only when the target reports success. List queries
 * cache an id list under a key built from the current intercepted method's name and arguments,
 * then resolve those ids to objects, so setCurrentMethod must have run on the same thread.
 */
package com.netease.framework.dao.mc;

import com.netease.framework.dao.DomainObjectDao;
import com.netease.framework.memcache.manager.callback.MissedIdsGetter;
import com.netease.framework.memcache.manager.callback.MissedObjectGetter;
import com.netease.framework.memcache.manager.callback.MissedObjectsGetter;
import com.netease.framework.memcache.util.CacheKeyGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public abstract class DomainObjectDaoCacheBase<DomainObject extends Serializable, ObjectDao extends DomainObjectDao<DomainObject>>
        extends IDObjectDaoCacheBase<DomainObject, ObjectDao> implements DomainObjectDao<DomainObject> {
    public List<DomainObject> getAllByIds(Long[] ids) {
        return getAllByIds(ids, true);
    }

    @SuppressWarnings("unchecked")
    public List<DomainObject> getListFromCacheWithTargetIds() {
        // Runs the current intercepted method on the target to get ids, then resolves them through
        // the object cache.
        Long[] ids = getIdsFromTarget();
        return getAllByIds(ids, true);
    }

    public List<DomainObject> getAllByIds(Long[] ids, boolean order) {
        return getObjectCacheManager().getObjectsByIds(ids, order,
                new MissedObjectsGetter<DomainObject>() {
            public List<DomainObject> getMissedObjects(Long[] _missedIds) {
                // Misses are loaded unordered; the caller's order flag goes to the cache manager
                // for the combined result.
                return getTarget().getAllByIds(_missedIds, false);
            }
        }, this);
    }

    public boolean deleteById(long id) {
        // Evicts only after the target confirms deletion, so a failed delete leaves the cache
        // untouched.
        if (getTarget().deleteById(id)) {
            getObjectCacheManager().removeObjectById(id);
            return true;
        } else {
            return false;
        }
    }

    public DomainObject getById(final long id) {
        return getObjectCacheManager().getObjectById(id,
                new MissedObjectGetter<DomainObject>() {
            public DomainObject getMissedObject() {
                return getTarget().getById(id);
            }
        }, this);
    }

    protected List<DomainObject> getListFromCacheNoUpdate(long _expire) {
        return getListFromCacheNoUpdate(_expire, -1);
    }

    protected List<DomainObject> getListFromCacheNoPolicy(Object... eventObjectIds) {
        Long[] ids = getIdsFromCacheNoPolicy(eventObjectIds);
        return getAllByIds(ids, true);
    }

    protected Long[] getIdsFromCacheNoPolicy(Object... eventObjectIds) {
        String key = getKeyByEventObjectIds(eventObjectIds);
        // The key embeds a version read for the @Event-declared ids, so a new version gives a new
        // key and the ids are read again from the target.
        return getObjectCacheManager().getIds(key, new MissedIdsGetter() {
            public Long[] getMissedObjectIds() {
                return getIdsFromTarget();
            }
        });
    }

    protected List<DomainObject> getListFromCacheNoUpdate(long expire, int step) {
        Long[] ids = getIdsFromCacheNoUpdate(expire);
        // Example: 25 ids with step 10 are fetched as slices 0–10, 10–20 and 20–25 and appended in
        // that order; a step of 0 or less, or 10 ids or fewer, takes one call.
        if ((step <= 0) || ids.length <= step) {
            return getAllByIds(ids, true);
        } else {
            List<DomainObject> ret = new ArrayList<DomainObject>();
            for (int i = 0; i < ids.length; i += step) {
                ret.addAll(getAllByIds((Long[]) ArrayUtils.subarray(ids, i, Math.min(i + step,
                        ids.length)), true));
            }
            return ret;
        }
    }

    public boolean update(DomainObject _object) {
        if (getTarget().update(_object)) {
            // Evicts rather than rewrites, so the next getById falls through to the target.
            getObjectCacheManager().removeObject(_object);
            return true;
        } else {
            return false;
        }
    }

    protected long getCountFromCache(long expiryMillis) {
        // Passes this as the count callback, so getMissedCount re-runs the current method on the
        // target.
        String key = getKeyWithoutVersion();
        return getObjectCacheManager().getCount(key, this, expiryMillis);
    }

    public boolean deleteByIdInCache(long _id) {
        return getObjectCacheManager().removeObjectById(_id);
    }

    protected String getKeyWithoutVersion() {
        return CacheKeyGenerator.genKeyWithoutVersion(getObjectName(), getCurrentMethodName(),
                getCurrentMethodArguments());
    }

    public DomainObject getByIdInCache(long _id) {
        return getObjectCacheManager().getObjectById(_id);
    }

    /**
     * _policyId is ignored; cached objects are keyed by id alone.
     */
    public boolean deleteByIdInCache(long _id, long  _policyId) {
        return getObjectCacheManager().removeObjectById(_id);
    }

    public DomainObject getByIdInCache(long _id, long _policyId) {
        return getObjectCacheManager().getObjectById(_id);
    }

    public List<DomainObject> getAllByIdsInCache(Long[] _ids, long _policyId) {
        if (invalidIds(_ids)) {
            return new ArrayList<DomainObject>();
        }
        // Passes no getter or handler, unlike getAllByIds, so no target load is supplied for ids
        // not found.
        return getObjectCacheManager().getObjectsByIds(_ids, true, null, null);
    }

    public List<DomainObject> getAllByIdsInCache(Long[] _ids) {
        if (invalidIds(_ids)) {
            return new ArrayList<DomainObject>();
        }
        return getObjectCacheManager().getObjectsByIds(_ids, true, null, null);
    }

    public int deleteByIdsInCache(Long[] _ids, long  _policyId) {
        if (invalidIds(_ids)) {
            // Returns -1 for a null or empty array without calling the cache manager.
            return -1;
        }
        return getObjectCacheManager().removeObjectsByIds(_ids);
    }

    public int deleteByIdsInCache(Long[] _ids) {
        if (invalidIds(_ids)) {
            return -1;
        }
        return getObjectCacheManager().removeObjectsByIds(_ids);
    }

    private boolean invalidIds(Long[] _ids) {
        if (_ids == null || _ids.length == 0) {
            return true;
        }
        return false;
    }

}
