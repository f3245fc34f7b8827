/*
 * Contract for a cache-invalidation event: it names its event type and builds a cache key prefix
 * for a registered key name.
 */
package com.netease.framework.dao.mc.event;

public interface CacheEvent {
    String getTypeName();

    String genKeyPrefix(String keyName);
}
