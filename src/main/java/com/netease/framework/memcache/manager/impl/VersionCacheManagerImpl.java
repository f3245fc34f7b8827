/*
 * Keeps one timestamp version per key prefix in memcache. getVersion creates the version from the
 * current time on first read and stores it with set, while incVersion always overwrites it with
 * the current time.
 */
package com.netease.framework.memcache.manager.impl;

import com.netease.framework.memcache.manager.MemcacheManager;
import com.netease.framework.memcache.manager.VersionCacheManager;

public class VersionCacheManagerImpl implements VersionCacheManager {

	private MemcacheManager memcacheManager;

	/**
	 * @return the memcacheManager
	 */
	public MemcacheManager getMemcacheManager() {
		return memcacheManager;
	}

	/**
	 * @param memcacheManager
	 *            the memcacheManager to set
	 */
	public void setMemcacheManager(MemcacheManager memcacheManager) {
		this.memcacheManager = memcacheManager;
	}

	public long getVersion(String _keyPrefix) {
		Long version = (Long) getMemcacheManager().get(_keyPrefix);
		if (version == null) {
			version = System.currentTimeMillis();
			getMemcacheManager().set(_keyPrefix, version);
		}
		return version;
	}

	public void incVersion(String _keyPrefix) {
		// Versions are milliseconds since the epoch, so two bumps within the same millisecond
		// store the same value.
		getMemcacheManager().set(_keyPrefix, Long.valueOf(System.currentTimeMillis()));
	}

}
