/*
 * Declares reading and incrementing a long version kept per cache name.
 */
package com.netease.framework.memcache.manager;

public interface VersionCacheManager {

	long getVersion(String _cacheName);

	void incVersion(String _cacheName);

}
