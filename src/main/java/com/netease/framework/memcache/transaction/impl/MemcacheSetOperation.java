/*
 * Queued memcached set with an optional absolute expiry date. updateCache puts the value into the
 * local map immediately, and execute sends the set later and logs the result.
 */
package com.netease.framework.memcache.transaction.impl;

import com.netease.framework.memcache.transaction.MemcacheOperation;

import java.util.Date;
import java.util.Map;

import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

public class MemcacheSetOperation extends MemcacheOperationBase implements MemcacheOperation {
	private static final Logger logger = Logger.getLogger(MemcacheSetOperation.class);

	private Object m_value;

    /**
     * An absolute date, unlike the plain long expiry of the add operation.
     */
    private Date m_expiry;

	public MemcacheSetOperation(MemcachedClient _memCachedClient, String _key, Object _value, Date _expiry) {
		setMemCachedClient(_memCachedClient);
		setKey(_key);
		setValue(_value);
        setExpiry(_expiry);
	}

	public void execute() {
		// A null date is passed on as a null Long; otherwise the date becomes epoch milliseconds
		// through getTime, so a date one second after the epoch gives 1000.
		boolean result = getMemCachedClient().set(getKey(), getValue(), getExpiry() == null ? null : new Long(getExpiry().getTime()));
		if (logger.isDebugEnabled()) {
			logger.debug("在缓存中更新key值为 " + getKey() + " 的项  " + (result ? "成功" : "失败"));
		}
	}

	public Date getExpiry() {
		return m_expiry;
	}

	public void setExpiry(Date _expiry) {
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
		sb.append("set ");
		sb.append(getKey());

		return sb.toString();
	}

	public void updateCache(Map<String, Object> _cache) {
		_cache.put(getKey(), getValue());
	}

}
