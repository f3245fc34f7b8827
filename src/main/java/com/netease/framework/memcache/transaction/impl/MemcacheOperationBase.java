/*
 * Holds the client and key shared by the add, set and remove operations. Each subclass constructor
 * fills both through these setters before execute can use them.
 */
package com.netease.framework.memcache.transaction.impl;

import com.netease.framework.memcache.transaction.MemcacheOperation;

import net.spy.memcached.MemcachedClient;

public abstract class MemcacheOperationBase implements MemcacheOperation {

	private MemcachedClient m_memCachedClient;

	private String m_key;

	public MemcachedClient getMemCachedClient() {
		return m_memCachedClient;
	}

	public void setMemCachedClient(MemcachedClient _memCachedClient) {
		m_memCachedClient = _memCachedClient;
	}

	public String getKey() {
		return m_key;
	}

	public void setKey(String _key) {
		m_key = _key;
	}

}
