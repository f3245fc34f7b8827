/*
 * Base of the caching DAO wrappers. It forwards CommonObjectDao calls to the target, evicting
 * cached objects after deletes. It builds cache keys from the method invocation that
 * setCurrentMethod stores per thread. It is also its own miss callback: getMissedCount,
 * getMissedObject and getMissedObjectIds each re-run the current intercepted method reflectively
 * on the target. Id lists come from putting the target, which must be an AbstractDaoSqlBase, into
 * mode 2 and reading each object's id property with BeanUtils.
 */
package com.netease.framework.dao.mc;

import com.netease.framework.config.ObjectConfig;
import com.netease.framework.config.ObjectConfigInside;
import com.netease.framework.dao.CommonObjectDao;
import com.netease.framework.dao.mc.event.annotation.Event;
import com.netease.framework.dao.sql.AbstractDaoSqlBase;
import com.netease.framework.dao.sql.ListCondition;
import com.netease.framework.memcache.Subkey;
import com.netease.framework.memcache.manager.ObjectCacheManager;
import com.netease.framework.memcache.manager.callback.CacheObjectHandler;
import com.netease.framework.memcache.manager.callback.MissedCountGetter;
import com.netease.framework.memcache.manager.callback.MissedIdsGetter;
import com.netease.framework.memcache.manager.callback.MissedObjectGetter;
import com.netease.framework.memcache.util.CacheKeyGenerator;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.beanutils.BeanUtils;

public abstract class IDObjectDaoCacheBase<DomainObject extends Serializable, ObjectDao extends CommonObjectDao<DomainObject>>
        extends AbstractDaoCacheBase<DomainObject, ObjectDao> implements CommonObjectDao<DomainObject>,
        CacheObjectHandler<DomainObject>, MissedCountGetter, MissedObjectGetter<DomainObject>,
        MissedIdsGetter {
    public static final String EVENT_ADD = "Add";

    public static final String EVENT_DELETE = "Delete";

    public static final String EVENT_UPDATE = "Update";

    private ObjectCacheManager<DomainObject> objectCacheManager;

    /**
     * Per thread, so concurrent calls on one shared instance each see their own invocation; it
     * must be set before any key building or reflective target call.
     */
    private ThreadLocal<MethodInvocation> currentMethod = new ThreadLocal<MethodInvocation>();

    public ObjectCacheManager<DomainObject> getObjectCacheManager() {
        return objectCacheManager;
    }

    public void setObjectCacheManager(ObjectCacheManager<DomainObject> objectCacheManager) {
        this.objectCacheManager = objectCacheManager;

        // Config and cache manager may be injected in either order; whichever setter runs second
        // passes the config to the cache manager.
        if (getObjectConfig() != null) {
            ((ObjectConfigInside) getObjectCacheManager()).setObjectConfig(getObjectConfig());
        }
    }

    public boolean add(DomainObject _object) {
        return getTarget().add(_object);
    }

    public boolean delete(DomainObject _object) {
        if (getTarget().delete(_object)) {
            getObjectCacheManager().removeObject(_object);

            return true;
        } else {
            return false;
        }
    }

    public void deleteAll() {
        // Uses mode 2, as getIdsFromTarget does, before getAll so the id properties can be read.
        setListOrIds(2);
        List<DomainObject> idList = getTarget().getAll();
        Long[] ids = getIdsFromList(idList);
        // The finally block evicts the collected ids even if deleteAll throws, dropping cached
        // copies after a partial delete.
        try {
            getTarget().deleteAll();
        } finally {
            getObjectCacheManager().removeObjectsByIds(ids);
        }
    }

    protected void setListOrIds(int _listOrIds) {

        ((AbstractDaoSqlBase) getTarget()).setListOrIds(_listOrIds);
    }

    protected Long[] getIdsFromList(List<DomainObject> idObjects) {
        Long[] ids = new Long[idObjects.size()];
        int i = 0;
        try {
            for (DomainObject idObject : idObjects) {
                // The id property is read as a string and parsed; a missing property or
                // non-numeric value becomes a RuntimeException wrapping the cause.
                ids[i++] = Long.parseLong(BeanUtils.getProperty(idObject, getObjectConfig()
                        .getIdProperty()));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return ids;
    }

    public void setObjectConfig(ObjectConfig objectConfig) {
        super.setObjectConfig(objectConfig);

        if (getObjectCacheManager() != null) {
            ((ObjectConfigInside) getObjectCacheManager()).setObjectConfig(objectConfig);
        }
    }

    protected String getKeyByEventObjectIds(Object... ids) {
        Method method = getCurrentMethod().getMethod();
        try {
            // Re-resolves the method on the runtime class so @Event on the concrete subclass's
            // override is seen.
            method = getClass().getMethod(method.getName(), method.getParameterTypes());
        } catch (SecurityException e1) {
            throw new RuntimeException(e1);
        } catch (NoSuchMethodException e1) {
            throw new RuntimeException(e1);
        }
        if (method.isAnnotationPresent(Event.class)) {
            Event event = method.getAnnotation(Event.class);
            String[] idNames = event.ids();
            // With no ids declared, the policy id property from the object config is the only
            // name.
            if (event.ids().length == 0) {
                idNames = new String[] { getObjectConfig().getPolicyIdProperty() };
            }
            for (int i = 0; i < idNames.length; i++) {
                // Capitalizes each name, e.g. userId becomes UserId, before it goes into the key
                // prefix.
                idNames[i] = idNames[i].substring(0, 1).toUpperCase() + idNames[i].substring(1);
            }
            // The passed id values must pair one-to-one with the declared names, or a
            // RuntimeException is thrown.
            if (idNames.length != ids.length) {
                throw new RuntimeException(method.getName() + "的@Event标签中申明的ids数目和实际调用的数目不匹配。");
            }
            // Another type's events bump prefixes under that type's simple name, as bound in
            // CacheEventManagerImpl.
            String keyPrefix = CacheKeyGenerator.genBatchKeyPrefix(Object.class.equals(event.type())
                    ? getObjectName() : event.type().getSimpleName(), getCurrentMethodName(), idNames,
                    ids);
            // The prefix's current version goes into the key with the call arguments, so a new
            // version yields a new key.
            long version = getVersionCacheManager().getVersion(keyPrefix);

            return CacheKeyGenerator.genBatchKey(keyPrefix, version, getCurrentMethodArguments());
        } else {
            throw new RuntimeException(method.getName() + "没有加注@Event标签，因此无法实现该功能。");
        }
    }

    protected MethodInvocation getCurrentMethod() {
        return currentMethod.get();
    }

    protected Object[] getCurrentMethodArguments() {
        return getCurrentMethod().getArguments();
    }

    protected String getCurrentMethodName() {
        return getCurrentMethod().getMethod().getName();
    }

    public void setCurrentMethod(MethodInvocation currentMethod) {
        this.currentMethod.set(currentMethod);
    }

    @SuppressWarnings("unchecked")
    protected Long[] getIdsFromTarget() {
        try {
            Method method = getCurrentMethod().getMethod();
            // Same signature on the target's class; it must return a list of domain objects whose
            // id properties are collected.
            method = getTarget().getClass().getMethod(method.getName(), method.getParameterTypes());
            setListOrIds(2);
            List<DomainObject> idObjects = (List<DomainObject>) method.invoke(getTarget(),
                    getCurrentMethodArguments());
            return getIdsFromList(idObjects);
        } catch (Exception e) {
            throw new RuntimeException(getCurrentMethodName(), e);
        }

    }

    protected Long[] getIdsFromCacheNoUpdate(long expire) {
        String key = getKeyWithoutVersion();
        // Unlike getIdsFromCacheNoPolicy the key has no version part; expire is handed to the
        // cache manager.
        return getObjectCacheManager().getIds(key, new MissedIdsGetter() {
            public Long[] getMissedObjectIds() {
                return getIdsFromTarget();
            }
        }, expire);
    }

    protected String getKeyWithoutVersion() {
        return CacheKeyGenerator.genKeyWithoutVersion(getObjectName(), getCurrentMethodName(),
                getCurrentMethodArguments());
    }

    /**
     * The re-run target method must return what each cast expects: a Long count, a domain object
     * or a Long array.
     */
    public long getMissedCount() {
        return (Long) invokeTargetMethod();
    }

    @SuppressWarnings("unchecked")
    public final DomainObject getMissedObject() {

        return (DomainObject) invokeTargetMethod();
    }

    public final Long[] getMissedObjectIds() {
        return (Long[]) invokeTargetMethod();
    }

    private Object invokeTargetMethod() {
        Object object = getTarget();
        Method method = null;
        try {
            method = getCurrentMethod().getMethod();
            method = object.getClass().getMethod(method.getName(), method.getParameterTypes());
            return method.invoke(object, getCurrentMethod().getArguments());
        } catch (Exception e) {
            throw new RuntimeException(method.getName(), e);
        }
    }

    public List<DomainObject> getAll() {
        return getTarget().getAll();
    }

    public List<DomainObject> getAll(ListCondition _condition) {
        return getTarget().getAll(_condition);
    }

    public long getCount() {
        return getTarget().getCount();
    }

    public void handleAfterGet(DomainObject _object) {
    }

    @SuppressWarnings("unchecked")
    protected DomainObject getObjectBySubKey(Subkey subkey) {
        // Passes this for both callback arguments, as it implements both MissedObjectGetter and
        // CacheObjectHandler.
        return getObjectCacheManager().getObjectBySubKey(subkey, this, this);
    }

}
