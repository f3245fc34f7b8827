/*
 * Queued memcached add. updateCache puts the value into the local map at once, while execute later
 * sends the add with the stored numeric expiry and logs whether the client reported success.
 */
package com.netease.framework.memcache.transaction.impl;

import com.netease.framework.memcache.transaction.MemcacheOperation;

import java.util.Map;

import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

public class MemcacheAddOperation extends MemcacheOperationBase implements MemcacheOperation {
	private static final Logger logger = Logger.getLogger(MemcacheAddOperation.class);

	private Object m_value;

    private long m_expiry;

	public MemcacheAddOperation(MemcachedClient _memCachedClient, String _key, Object _value, long _expiry) {
		setMemCachedClient(_memCachedClient);
		setKey(_key);
		setValue(_value);
        setExpiry(_expiry);
	}

	public void execute() {
		// The boolean result is only logged at debug level and never returned, so a failed add
		// goes unseen by whoever calls execute.
		boolean result = getMemCachedClient().add(getKey(), getValue(), Long.valueOf(getExpiry()));
		if (logger.isDebugEnabled()) {
			logger.debug("向缓存中添加key值为 " + getKey() + " 的项  " + (result ? "成功" : "失败"));
		}
	}

	public long getExpiry() {
		return m_expiry;
	}

	public void setExpiry(long _expiry) {
        m_expiry = _expiry;
	}

	public Object getValue() {
		return m_value;
	}

	public void setValue(Object _value) {
		m_value = _value;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("add ");
		sb.append(getKey());

		return sb.toString();
	}

	/**
	 * Puts the value even when the key is already in the map, so the local view can differ from
	 * the server if the later add reports failure.
	 */
	public void updateCache(Map<String, Object> _cache) {
		_cache.put(getKey(), getValue());
	}
}
