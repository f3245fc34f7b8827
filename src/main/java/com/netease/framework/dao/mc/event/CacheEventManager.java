/*
 * Contract for registering annotated cache DAO methods against event types, and for dispatching
 * events to the cache keys bound to them.
 */
package com.netease.framework.dao.mc.event;

import com.netease.framework.config.ObjectConfig;

public interface CacheEventManager {
    void notifyEvent(CacheEvent cacheEvent);

    void bindEvent(ObjectConfig objectConfig, Class cacheDaoClass);
}
