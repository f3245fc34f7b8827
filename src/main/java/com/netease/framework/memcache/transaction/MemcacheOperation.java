/*
 * Deferred cache change: execute sends it to memcached, and updateCache mirrors it into a local
 * map.
 */
package com.netease.framework.memcache.transaction;

import java.util.Map;

public interface MemcacheOperation {

	void execute();

	void updateCache(Map<String, Object> _cache);
}
