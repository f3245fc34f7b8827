package com.netease.framework.dbsupport;

/**
 * Marks the uncached SQL DAO; NoCacheAdvice calls its methods by reflection when caching is off.
 */
public interface SqlManager {
}
