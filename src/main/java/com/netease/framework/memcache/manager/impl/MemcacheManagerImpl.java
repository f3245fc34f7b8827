/*
 * Wraps a memcached client so that, while the injected transaction manager reports a started
 * transaction, add and set are queued as operations and copied into the manager's pending-object
 * store instead of being sent. Outside a transaction, add and set go straight to the client. Reads
 * look in the pending store first, so callers see values that have not been sent yet. keyExists
 * and all counter calls skip the transaction manager and hit the client at once. Both
 * collaborators arrive through setters and must be set before the add, set, remove, get or
 * getMulti paths run.
 */
package com.netease.framework.memcache.manager.impl;

import com.netease.framework.memcache.manager.MemcacheManager;
import com.netease.framework.memcache.transaction.MemcacheOperation;
import com.netease.framework.memcache.transaction.MemcacheTransactionManager;
import com.netease.framework.memcache.transaction.impl.MemcacheAddOperation;
import com.netease.framework.memcache.transaction.impl.MemcacheRemoveOperation;
import com.netease.framework.memcache.transaction.impl.MemcacheSetOperation;
import com.netease.framework.memcache.util.HashCodeConvertor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

public class MemcacheManagerImpl implements MemcacheManager {

	private static final Logger logger = Logger
			.getLogger(MemcacheManagerImpl.class);
	private MemcachedClient m_memCachedClient;
	private MemcacheTransactionManager m_memcacheTransactionManager;

	public boolean add(String _key, Object _value) {
		if (getMemcacheTransactionManager().isStarted()) {
			// A queued add uses -1 as its expiry, and the true returned below reflects only the
			// queuing, not the server's answer.
			MemcacheOperation operation = new MemcacheAddOperation(
					getMemCachedClient(), _key, _value, -1L);
			getMemcacheTransactionManager().addOperation(operation);
			getMemcacheTransactionManager().putCachedObject(_key, _value);
			return true;
		} else {
			return getMemCachedClient().add(_key, _value, HashCodeConvertor.convert(null));
		}
	}

	public boolean add(String _key, Object _value, long _expiry) {
		if (getMemcacheTransactionManager().isStarted()) {
			MemcacheOperation operation = new MemcacheAddOperation(
					getMemCachedClient(), _key, _value, _expiry);
			getMemcacheTransactionManager().addOperation(operation);
			getMemcacheTransactionManager().putCachedObject(_key, _value);
			return true;
		} else {
			// Here _expiry goes to the client unchanged, unlike set(key, value, expiry), which
			// first turns it into an absolute time.
			return getMemCachedClient().add(_key, _value, _expiry);
		}
	}

	/**
	 * Despite its name, _inc is the amount to subtract. The value is handed directly to the
	 * client's decr, even inside a transaction.
	 */
	public long decrCounter(String _key, long _inc) {
		return getMemCachedClient().decr(_key, _inc);
	}

	public Object get(String _key) {
		try{
		Object object = null;
		// The transaction's pending copy wins, so this thread reads its own writes; the server is
		// asked only when there is none.
		if (getMemcacheTransactionManager().isStarted()) {
			object = getMemcacheTransactionManager().getCachedObject(_key);
		}
		// A pending value that is null cannot be told apart from having no pending value, so
		// either case falls through to the server.
		if (object == null) {
			object = getMemCachedClient().get(_key);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("从缓存中读取key为 " + _key + " 的对象 "
					+ ((object != null) ? "命中" : "未命中"));
		}
		return object;
		}catch(ClassCastException e)

		{
			// After a ClassCastException the key is removed and null is returned, so the next read
			// misses. Inside a transaction that remove is queued and also sent at once.
			logger.warn("可能是Domain Object版本不一致",e);
			
			remove(_key);
		}
		return null;

	}

	public MemcachedClient getMemCachedClient() {
		return m_memCachedClient;
	}

	public MemcacheTransactionManager getMemcacheTransactionManager() {
		return m_memcacheTransactionManager;
	}

	public Map getMulti(String[] _key) {
		Map objMap = getMemCachedClient().getMulti(_key);
		if (logger.isDebugEnabled()) {
			if ((objMap != null)) {
				logger.debug("从缓存中一次读取 " + _key.length + " 个对象 , "
						+ objMap.size() + " 个命中");
			} else {
				logger.debug("从缓存中一次读取 " + _key.length + " 个对象 , 全部未命中");
			}
		}
		// A null result from the client becomes an empty HashMap, so the overlay loop below can
		// put into it and callers never get null.
		if (objMap == null) {
			objMap = new HashMap();
		}

		// 事务中尚未提交的对象也要能被读到
		if (getMemcacheTransactionManager().isStarted()) {
			for (String key : _key) {
				// Pending values replace what the server returned.
				Object object = getMemcacheTransactionManager()
						.getCachedObject(key);
				if (object != null) {
					objMap.put(key, object);
				}
			}
		}
		return objMap;
	}

	public long incrCounter(String _key, long _inc) {
		return getMemCachedClient().incr(_key, _inc);
	}

	public boolean keyExists(String _key) {
		boolean keyExists = getMemCachedClient().keyExists(_key);
		if (logger.isDebugEnabled()) {
			logger.debug("缓存中" + ((keyExists == true) ? "" : "不") + "存在key为 "
					+ _key + " 的对象 ");
		}
		return keyExists;
	}

	public boolean remove(String _key) {
		// Inside a transaction the delete is queued, and the pending copy is dropped so get stops
		// returning it.
		if (getMemcacheTransactionManager().isStarted()) {
			MemcacheOperation operation = new MemcacheRemoveOperation(
					getMemCachedClient(), _key);
			getMemcacheTransactionManager().addOperation(operation);
			getMemcacheTransactionManager().removeCachedObject(_key);
		}
		// The delete is also sent right away in both cases, and the result is always the client's
		// answer.
		return getMemCachedClient().delete(_key);
	}

	public boolean set(String _key, Object _value) {
		if (getMemcacheTransactionManager().isStarted()) {
			// No expiry is given, so the queued set carries a null date.
			MemcacheOperation operation = new MemcacheSetOperation(
					getMemCachedClient(), _key, _value, null);
			getMemcacheTransactionManager().addOperation(operation);
			getMemcacheTransactionManager().putCachedObject(_key, _value);
			return true;
		} else {
			return getMemCachedClient().set(_key, _value);
		}
	}

	public boolean set(String _key, Object _value, long _expiry) {
		// The relative milliseconds become an absolute time. For example, with now at 1,000,000 ms
		// and _expiry at 60,000, expiryTime is 1,060,000 ms, which the non-transactional branch
		// passes on as a long.
		Date expiryTime = new Date(System.currentTimeMillis() + _expiry);
		if (getMemcacheTransactionManager().isStarted()) {
			MemcacheOperation operation = new MemcacheSetOperation(
					getMemCachedClient(), _key, _value, expiryTime);
			getMemcacheTransactionManager().addOperation(operation);
			getMemcacheTransactionManager().putCachedObject(_key, _value);
			return true;
		} else {
			return getMemCachedClient().set(_key, _value, expiryTime.getTime());
		}
	}

	public void setMemCachedClient(MemcachedClient _memCachedClient) {
		this.m_memCachedClient = _memCachedClient;
	}

	public void setMemcacheTransactionManager(
			MemcacheTransactionManager _memcacheTransactionManager) {
		m_memcacheTransactionManager = _memcacheTransactionManager;
	}

	public boolean storeCounter(String _key, long _counter) {
		return getMemCachedClient().storeCounter(_key, _counter);
	}

	public boolean addCounter(String _key, long _counter) {
		return getMemCachedClient().addCounter(_key, _counter);
	}

	public long getCounter(String _key) {
		return getMemCachedClient().getCounter(_key);
	}

}
