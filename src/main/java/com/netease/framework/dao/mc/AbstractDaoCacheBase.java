/*
 * Holds the collaborators of a caching DAO wrapper: the wrapped DAO (target), a memcache manager,
 * a version cache manager and the object configuration. The configuration is shared with the
 * target. Setting it pushes it down to the target, and reading it before any set pulls it lazily
 * from the target. The target must therefore implement ObjectConfigInside and be set before either
 * config method is used.
 */
package com.netease.framework.dao.mc;

import com.netease.framework.config.ObjectConfig;
import com.netease.framework.config.ObjectConfigInside;
import com.netease.framework.dao.annotation.DaoCache;
import com.netease.framework.memcache.manager.MemcacheManager;
import com.netease.framework.memcache.manager.VersionCacheManager;

import java.io.Serializable;

@DaoCache
public abstract class AbstractDaoCacheBase<DomainObject extends Serializable, ObjectDao> implements
        ObjectConfigInside {

    private MemcacheManager memcacheManager;

    private ObjectConfig objectConfig;

    private ObjectDao target;

    private VersionCacheManager versionCacheManager;

    public MemcacheManager getMemcacheManager() {
        return memcacheManager;
    }

    public ObjectConfig getObjectConfig() {
        // If the target has no config either, this stays null and the fetch is retried on the next
        // call.
        if (objectConfig == null) {
            objectConfig = ((ObjectConfigInside) getTarget()).getObjectConfig();
        }
        return objectConfig;
    }

    protected String getObjectName() {
        return getObjectConfig().getName();
    }

    public ObjectDao getTarget() {
        return target;
    }

    public VersionCacheManager getVersionCacheManager() {
        return versionCacheManager;
    }

    public void setMemcacheManager(MemcacheManager memcacheManager) {
        this.memcacheManager = memcacheManager;
    }

    public void setObjectConfig(ObjectConfig objectConfig) {
        this.objectConfig = objectConfig;
        ((ObjectConfigInside) getTarget()).setObjectConfig(objectConfig);
    }

    public void setTarget(ObjectDao target) {
        this.target = target;
    }

    public void setVersionCacheManager(VersionCacheManager versionCacheManager) {
        this.versionCacheManager = versionCacheManager;
    }
}
