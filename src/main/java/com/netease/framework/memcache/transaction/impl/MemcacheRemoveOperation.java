/*
 * Queued memcached delete. updateCache drops the key from the local map right away, and execute
 * later issues the delete and logs the outcome.
 */
package com.netease.framework.memcache.transaction.impl;

import com.netease.framework.memcache.transaction.MemcacheOperation;

import java.util.Map;

import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

public class MemcacheRemoveOperation extends MemcacheOperationBase implements MemcacheOperation {
	private static final Logger logger = Logger.getLogger(MemcacheRemoveOperation.class);

	public MemcacheRemoveOperation(MemcachedClient _memCachedClient, String _key) {
		setMemCachedClient(_memCachedClient);
		setKey(_key);
	}

	public void execute() {
		// The result is only logged at debug level, never returned, so a failed delete is not
		// reported to the caller.
		boolean result = getMemCachedClient().delete(getKey());
		if (logger.isDebugEnabled()) {
			logger.debug("从缓存中删除key为 " + getKey() + " 的对象 " + (result ? "成功" : "失败"));
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("remove ");
		sb.append(getKey());

		return sb.toString();
	}

	public void updateCache(Map<String, Object> _cache) {
		_cache.remove(getKey());
	}

}
