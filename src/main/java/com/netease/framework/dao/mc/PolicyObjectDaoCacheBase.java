/*
 * A caching layer over a policy-scoped DAO: every write goes to the target DAO first, and only on
 * success are cached objects evicted and add, delete or update events sent so that event-keyed
 * cached lists can be invalidated. Reads go through the ObjectCacheManager, which calls back to
 * the target through anonymous getters only for the ids or objects it misses. List reads first
 * resolve an id list, cached under a key built from event object ids (the policy id by default),
 * and then fetch the objects by id. The instance also acts as the getter for missed id and
 * policy-id pairs, which it rebuilds by reflectively re-invoking the current method on the target,
 * using the current-method context held by the base class.
 */
package com.netease.framework.dao.mc;

import com.netease.framework.dao.PolicyObjectDao;
import com.netease.framework.dao.mc.event.CacheEvent;
import com.netease.framework.dao.mc.event.CacheEventManager;
import com.netease.framework.dao.mc.event.annotation.Event;
import com.netease.framework.dao.mc.event.impl.AddObjectEvent;
import com.netease.framework.dao.mc.event.impl.UpdateObjectEvent;
import com.netease.framework.dao.sql.ListCondition;
import com.netease.framework.memcache.manager.ObjectCacheManager;
import com.netease.framework.memcache.manager.callback.MissedIdsAndPolicyIdsGetter;
import com.netease.framework.memcache.manager.callback.MissedIdsGetter;
import com.netease.framework.memcache.manager.callback.MissedObjectGetter;
import com.netease.framework.memcache.manager.callback.MissedObjectsGetter;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.ArrayUtils;

public abstract class PolicyObjectDaoCacheBase<DomainObject extends Serializable, ObjectDao extends PolicyObjectDao<DomainObject>>
        extends IDObjectDaoCacheBase<DomainObject, ObjectDao> implements PolicyObjectDao<DomainObject>,
        MissedIdsAndPolicyIdsGetter {

    /**
     * Receives every cache event; it must be set before any write runs with events enabled,
     * because the notify methods call it directly.
     */
    private CacheEventManager cacheEventManager;

    /**
     * 获取所有对象。 注意：中定义的分页参数无效，关联事件Add,Delete
     */
    @Event(events = { EVENT_ADD, EVENT_DELETE })
    public List<DomainObject> getAllByPolicyId(Object policyId, int limit,
            int offset, String orderField, boolean orderAsc) {
        // The paging and ordering arguments are ignored: the whole cached list for the policy id
        // is returned.
        return getListFromCache(policyId);
    }

    public int deleteByIds(Long[] ids, Object policyId) {
        List<DomainObject> objects = null;

        // The objects are read before the delete because they are needed for delete events
        // afterwards; with events off, the list stays null and is never read.
        if (getObjectConfig().isHasEvent()) {
            objects = this.getTarget().getAllByIds(ids, policyId, false);
        }

        int count = this.getTarget().deleteByIds(ids, policyId);

        // A zero count leaves the cache and events untouched.
        if (count > 0) {
            getObjectCacheManager().removeObjectsByIds(ids);

            if (getObjectConfig().isHasEvent()) {
                for (DomainObject object : objects) {
                    notifyDeleteEvent(object);
                }
            }
        }
        return count;
    }

    public List<DomainObject> getAllByIds(Long[] ids, Object policyId) {
        // Defaults to keeping the result in the order of the ids given.
        return getAllByIds(ids, policyId, true);
    }

    public List<DomainObject> getAllByIds(Long[] ids, Object[] policyIds) {
        return getAllByIds(ids, policyIds, true);
    }

    public CacheEventManager getCacheEventManager() {
        return cacheEventManager;
    }

    public void setCacheEventManager(CacheEventManager _listEventManager) {
        this.cacheEventManager = _listEventManager;
    }

    public boolean add(DomainObject object) {
        // A new object has no cached entry, so only the add event is needed to invalidate lists
        // that depend on EVENT_ADD.
        if (this.getTarget().add(object)) {
            if (getObjectConfig().isHasEvent()) {
                notifyAddEvent(object);
            }
            return true;
        } else {
            return false;
        }

    }

    public boolean delete(DomainObject object) {
        if (this.getTarget().delete(object)) {
            if (getObjectConfig().isHasEvent()) {
                notifyDeleteEvent(object);
            }
            getObjectCacheManager().removeObject(object);
            return true;
        } else {
            return false;
        }
    }

    public void deleteAll() {
        // All objects are read before the target is cleared, so that each one can still be evicted
        // and reported afterwards.
        List<DomainObject> all = this.getAll();
        this.getTarget().deleteAll();

        for (DomainObject obj : all) {
            getObjectCacheManager().removeObject(obj);
            if (getObjectConfig().isHasEvent()) {
                notifyDeleteEvent(obj);
            }
        }
    }

    public boolean deleteById(long id, Object policyId) {
        // The object is read from the target, not the cache, before deleting, so that the event
        // and the eviction see its stored state.
        DomainObject object = this.getTarget().getById(id, policyId);

        if (this.getTarget().deleteById(id, policyId)) {

            if (getObjectConfig().isHasEvent()) {
                notifyDeleteEvent(object);
            }

            getObjectCacheManager().removeObject(object);
            return true;
        } else {
            return false;
        }
    }

    public long deleteByPolicyId(Object policyId) {

        // Objects and ids are captured before the delete, since afterwards the policy id no longer
        // finds them.
        List<DomainObject> objects = getTarget().getAllByPolicyId(policyId);

        Long[] ids = getIdsFromList(objects);
        long count = getTarget().deleteByPolicyId(policyId);

        if (count > 0) {
            if (getObjectConfig().isHasEvent()) {
                for (DomainObject object : objects) {
                    notifyDeleteEvent(object);
                }
            }
            // Eviction goes id by id through the local helper, and its count is discarded.
            removeObjectsByIds(ids);
        }

        return count;
    }

    public List<DomainObject> getAllByIds(final Long[] ids,
            final Object policyId, final boolean order) {
        // The manager serves cached objects and hands only the missed ids to the callback, which
        // loads them from the target with the order flag false.
        return getObjectCacheManager().getObjectsByIds(
                ids,
                order,
                new MissedObjectsGetter<DomainObject>() {
                    public List<DomainObject> getMissedObjects(
                            final Long[] missedIds) {
                        return getTarget().getAllByIds(missedIds, policyId, false);
                    }
                }, this);
    }

    /**
     * 此方法的missed IDS只取的id是正确的，policyIds不一定是正确的
     */
    public List<DomainObject> getAllByIds(final Long[] ids,
            final Object[] policyIds, final boolean order) {
        return getObjectCacheManager().getObjectsByIds(ids, order,
                new MissedObjectsGetter<DomainObject>() {
                    public List<DomainObject> getMissedObjects(
                            Long[] missedTargetIds) {
                        // Each missed id is mapped back to the policy id at the same position in
                        // the caller's arrays.
                        Object[] missedPolicyIds = getMissedPolicyIds(ids,
                                policyIds, missedTargetIds);
                        return getTarget().getAllByIds(missedTargetIds, missedPolicyIds, false);
                    }
                }, this);
    }

    /**
     * （ID,PolicyID）都是正确的
     */
    private Object[] getMissedPolicyIds(Long[] ids, Object[] policyIds,
            Long[] missedIds) {
        // k always equals i here, since each pass either stores one value or throws. Example: ids
        // [5,7,9], policyIds [a,b,c], missedIds [9,5] gives [c,a]. With duplicate ids the first
        // match wins, and a missed id absent from ids raises a RuntimeException.
        Object[] missedPolicyIds = new Object[missedIds.length];
        int k = 0;
        for (int i = 0; i < missedIds.length; ++i) {
            boolean found = false;
            for (int j = 0; j < ids.length; ++j) {
                if (Objects.equals(missedIds[i], ids[j])) {
                    missedPolicyIds[k++] = policyIds[j];
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new RuntimeException("ID为" + missedIds[i]
                        + "对应的PolicyId没有找到");
            }
        }
        return missedPolicyIds;
    }

    /**
     * 所有PolicyID事件产生的Key，等同于getAll(PolicyId)，事件：Add,Delete
     */
    @Event(events = { EVENT_ADD, EVENT_DELETE })
    public List<DomainObject> getAllByPolicyId(Object policyId) {
        return getListFromCache(policyId);
    }

    public DomainObject getById(final long id, final Object policyId) {

        // On a miss, the object is loaded from the target with the same id and policy id.
        return getObjectCacheManager().getObjectById(id,
                new MissedObjectGetter<DomainObject>() {
                    public DomainObject getMissedObject() {
                        return getTarget().getById(id, policyId);
                    }
                }, this);
    }

    @Override
    public ObjectCacheManager<DomainObject> getObjectCacheManager() {
        return super.getObjectCacheManager();
    }

    /**
     * 按照PolicyId获取所有数量 事件：Add,Delete
     */
    @Event(events = { EVENT_ADD, EVENT_DELETE })
    public long getCountByPolicyId(Object policyId) {
        return getCountFromCache(policyId);
    }

    /**
     * 按照PolicyId从缓存获取数量
     */
    protected long getCountFromCache(Object eventObjectId) {
        // For a non-array policy id, this builds the same key as getIdsFromCache with no event
        // ids, so the count and the list share one key.
        String key = getKeyByEventObjectIds(eventObjectId);
        return getObjectCacheManager().getCount(key, this);
    }

    /**
     * 获取所有数据，但是该数据列表不是通过PolicyId获取的
     */
    protected List<DomainObject> getListFromCacheNoPolicy(
            Object... eventObjectIds) {

        // Row 0 holds the ids and row 1 the policy ids, parallel by index. The Long[] row is
        // passed where Object[] policy ids are expected.
        Long[][] ids = getIdsAndPolicyIdsFromCache(eventObjectIds);
        return getAllByIds(ids[0], ids[1], true);
    }

    /**
     * 获取所有IDs，但是不更新缓存
     */
    private Long[][] getIdsAndPolicyIdsFromCacheNoUpdate(long expire) {
        // The key carries no version, and expire is passed to the manager.
        String key = getKeyWithoutVersion();
        return getObjectCacheManager().getIdsAndPolicyIds(key, this, expire);
    }

    /**
     * 从缓存获取所有IDs和PolicyIds
     */
    private Long[][] getIdsAndPolicyIdsFromCache(Object[] eventObjectIds) {
        String key = getKeyByEventObjectIds(eventObjectIds);

        return getObjectCacheManager().getIdsAndPolicyIds(key, this);
    }

    /**
     * 当缓存未命中，需要将Target类型的getIdsAndPolicyIds转换为Id和PolicyId两个数组
     */
    public Long[][] getMissedObjectIdsAndPolicyIds() {
        // Called by the cache manager when the id and policy-id pair list for a key is missing.
        return getIdsAndPolicyIdsFromTarget();
    }

    /**
     * 从Target中获取ID数组，然后在Cache中获取对象集
     */
    protected List<DomainObject> getListFromCacheWithTargetIds(Object policyId) {
        // The id list always comes from the target, with no caching of it; only the objects go
        // through the cache.
        Long[] ids = getIdsFromTarget();

        return getAllByIds(ids, policyId, true);
    }

    protected List<DomainObject> getListFromCache(Object policyId,
            Object... eventObjectIds) {

        // Ids come from the cache under the event-id key, and objects are then fetched by id in
        // that order.
        Long[] ids = getIdsFromCache(policyId, eventObjectIds);

        return getAllByIds(ids, policyId, true);
    }

    @SuppressWarnings("unchecked")
    private Long[][] getIdsAndPolicyIdsFromTarget() {
        try {
            // The target method is looked up by the name and parameter types of the current
            // method, so the target must declare a public method with the same signature.
            Method method = getCurrentMethod().getMethod();

            method = getTarget().getClass().getMethod(method.getName(),
                    method.getParameterTypes());

            setListOrIds(3);

            List<DomainObject> idObjects = (List<DomainObject>) method.invoke(
                    getTarget(), getCurrentMethodArguments());

            return getIdsAndPolicyIdsFromList(idObjects);
        } catch (Exception e) {
            // Any reflection or invocation failure is wrapped together with the current method
            // name.
            throw new RuntimeException(getCurrentMethodName(), e);
        }

    }

    private Long[][] getIdsAndPolicyIdsFromList(List<DomainObject> idObjects) {
        // Each property is read as a string and parsed, so both the id and the policy id must be
        // numeric text; otherwise parseLong throws and the error is wrapped.
        Long[][] ids = new Long[2][];
        ids[0] = new Long[idObjects.size()];
        ids[1] = new Long[idObjects.size()];

        int i = 0;
        try {
            for (DomainObject object : idObjects) {
                ids[0][i] = (Long.parseLong(BeanUtils.getProperty(object,
                        getObjectConfig().getIdProperty())));
                ids[1][i] = (Long.parseLong(BeanUtils.getProperty(object,
                        getObjectConfig().getPolicyIdProperty())));
                i++;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return ids;
    }

    /**
     * 获取所有IDs
     */
    protected Long[] getIdsFromCache(Object policyId, Object... eventObjectIds) {

        // With no event ids given, the policy id alone forms the key.
        if (eventObjectIds.length == 0) {
            eventObjectIds = new Object[] { policyId };
        }

        String key = getKeyByEventObjectIds(eventObjectIds);

        return getObjectCacheManager().getIds(key,
                new MissedIdsGetter() {

                    public Long[] getMissedObjectIds() {
                        // On a miss, the id list is rebuilt from the target.
                        return getIdsFromTarget();
                    }

                });
    }

    protected List<DomainObject> getListFromCacheNoUpdate(Object policyId,
            long expire) {
        // A step of -1 turns batching off.
        return getListFromCacheNoUpdate(policyId, expire, -1);
    }

    protected List<DomainObject> getListFromCacheNoUpdate(long expire, int step) {

        Long[][] ids = getIdsAndPolicyIdsFromCacheNoUpdate(expire);
        return getAllByIdsAndPids(ids[0], ids[1], step);
    }

    private List<DomainObject> getAllByIdsAndPids(Long[] ids, Object[] pids,
            int step) {
        // Batches are made only when the step is positive and smaller than the id count. Example:
        // 5 ids with step 2 gives ranges [0,2), [2,4) and [4,5), so three getAllByIds calls,
        // concatenated in that order.
        if (step <= 0 || ids.length <= step) {
            return getAllByIds(ids, pids, true);
        } else {
            List<DomainObject> ret = new ArrayList<DomainObject>();

            for (int i = 0; i < ids.length; i += step) {
                int start = i;
                int end = Math.min(start + step, ids.length);

                Long[] subIds = (Long[]) ArrayUtils.subarray(ids, start, end);
                // The policy ids are sliced with the same bounds, so each id keeps its paired
                // policy id.
                Long[] subPIds = (Long[]) ArrayUtils.subarray(pids, start, end);

                ret.addAll(getAllByIds(subIds, subPIds, true));
            }

            return ret;
        }
    }

    /**
     * 获取所有对象，但是不更新缓存
     */
    protected List<DomainObject> getListFromCacheNoUpdate(Object policyId,
            long expire, int step) {

        Long[] ids = getIdsFromCacheNoUpdate(expire);

        // Same batching as getAllByIdsAndPids, but every batch uses the one policy id.
        if (step <= 0 || ids.length <= step) {
            return getAllByIds(ids, policyId, true);
        } else {
            List<DomainObject> ret = new ArrayList<DomainObject>();

            for (int i = 0; i < ids.length; i += step) {
                ret.addAll(getAllByIds((Long[]) ArrayUtils.subarray(ids, i,
                        Math.min(i + step, ids.length)), policyId, true));
            }

            return ret;
        }
    }

    protected void notifyAddEvent(DomainObject object) {
        // The flag is checked again here, so the call does nothing when events are off, even if
        // the caller skipped its own check.
        if (getObjectConfig().isHasEvent()) {
            CacheEvent event = new AddObjectEvent(EVENT_ADD, object,
                    getObjectConfig());
            getCacheEventManager().notifyEvent(event);
        }
    }

    protected void notifyDeleteEvent(DomainObject object) {
        if (getObjectConfig().isHasEvent()) {
            // Delete events are built with the same event class as adds; they differ only in the
            // event name.
            CacheEvent event = new AddObjectEvent(EVENT_DELETE, object,
                    getObjectConfig());
            getCacheEventManager().notifyEvent(event);
        }
    }

    protected void notifyEvent(String _eventName, Object _policyId) {
        if (getObjectConfig().isHasEvent()) {
            // Update events carry the policy id, not the object, so listeners can only match by
            // policy.
            CacheEvent event = new UpdateObjectEvent(getObjectConfig(),
                    _eventName, _policyId);

            getCacheEventManager().notifyEvent(event);
        }
    }

    protected void notifyUpdateEvent(Object policyId) {
        notifyEvent(EVENT_UPDATE, policyId);
    }

    /**
     * Counts only the ids the manager reports as actually removed.
     */
    protected long removeObjectsByIds(Long[] _ids) {
        long number = 0;
        for (int i = 0; i < _ids.length; ++i) {
            if (getObjectCacheManager().removeObjectById(_ids[i])) {
                number++;
            }
        }
        return number;
    }

    /*
     * 更新对象，通知Update事件并移除缓存中的该对象
     */
    public boolean update(DomainObject _object) {
        if (getTarget().update(_object)) {
            // The policy id is read from the object before it is evicted, so the update event can
            // name its policy.
            Object policyId = getObjectConfig().getPolicyId(_object);
            notifyUpdateEvent(policyId);
            getObjectCacheManager().removeObject(_object);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取所有对象。 注意：中定义的ListCondition参数无效，关联事件Add,Delete
     */
    @Event(events = { EVENT_ADD, EVENT_DELETE })
    public List<DomainObject> getAllByPolicyId(Object policyId,
            ListCondition condition) {
        // The condition is ignored; the full cached list for the policy id is returned.
        return getListFromCache(policyId);
    }

    /**
     * Evicts only the cached copy; the target is untouched, and the policy id is not used.
     */
    public boolean deleteByIdInCache(long _id, Object _policyId) {
        return this.getObjectCacheManager().removeObjectById(_id);
    }

    /**
     * Cache-only bulk eviction that returns the manager's count; the policy id is unused.
     */
    public int deleteByIdsInCache(Long[] _ids, Object _policyId) {
        return this.getObjectCacheManager().removeObjectsByIds(_ids);
    }

}
