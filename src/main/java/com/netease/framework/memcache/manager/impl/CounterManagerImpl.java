/*
 * Implements the counter operations by forwarding every call to an injected memcached client, so
 * setCacheClient must run first or the call throws a NullPointerException. The overloads differ
 * only in which of expiry and hash they carry, and the one not taken is sent as null. The
 * exceptions are two-argument addCounter and setCounter, which call the client's short
 * two-argument forms. All setCounter variants map onto the client's storeCounter, while addCounter
 * maps onto the client's addCounter.
 */
package com.netease.framework.memcache.manager.impl;

import com.netease.framework.memcache.manager.CounterManager;

import net.spy.memcached.MemcachedClient;

public class CounterManagerImpl implements CounterManager {

	/**
	 * There is no default value; it is assigned only through setCacheClient, and each counter
	 * method reads it through getCacheClient.
	 */
	private MemcachedClient cacheClient;

	/**
	 * @return the cacheClient
	 */
	public MemcachedClient getCacheClient() {
		return cacheClient;
	}

	/**
	 * @param _cacheClient
	 *            the cacheClient to set
	 */
	public void setCacheClient(MemcachedClient _cacheClient) {
		this.cacheClient = _cacheClient;
	}

	/**
	 * add(参数多了一个_hash)
	 */
	public boolean addCounter(String _key, long _counter, Integer _hash) {
		return getCacheClient().addCounter(_key, _counter, null, _hash);
	}

	/**
	 * @param _key
	 *            计数器名称
	 * @param _counter
	 *            计数器初始值
	 * @return boolean
	 */
	public boolean addCounter(String _key, long _counter) {
		return getCacheClient().addCounter(_key, _counter);
	}

	/**
	 * add(参数多了一个_expiry)
	 */
	public boolean addCounter(String _key, long _counter, Long _expiry) {
		return getCacheClient().addCounter(_key, _counter, _expiry, null);
	}

	/**
	 * add(参数多了一个_expiry, _hash)
	 */
	public boolean addCounter(String _key, long _counter, Long _expiry,
			Integer _hash) {
		return getCacheClient().addCounter(_key, _counter, _expiry, _hash);
	}

	/**
	 * decr(参数多了一个_hash)
	 */
	public long decr(String _key, long _dec, Integer _hash) {
		return getCacheClient().decr(_key, _dec, _hash);
	}

	/**
	 * decrement(参数少了一个_hash)
	 */
	public long decr(String _key, long _dec) {
		// The hash argument is always forwarded, as null here, rather than switching to a shorter
		// client call.
		return getCacheClient().decr(_key, _dec, null);
	}

	/**
	 * get(参数多了一个_hash)
	 */
	public long getCounter(String _key, Integer _hash) {
		return getCacheClient().getCounter(_key, _hash);
	}

	/**
	 * @param _key
	 *            计数器key
	 * @return long
	 */
	public long getCounter(String _key) {
		return getCacheClient().getCounter(_key, null);
	}

	/**
	 * incr(参数多了一个_hash)
	 */
	public long incr(String _key, long _inc, Integer _hash) {
		return getCacheClient().incr(_key, _inc, _hash);
	}

	/**
	 * increment(参数少了一个_hash)
	 */
	public long incr(String _key, long _inc) {
		return getCacheClient().incr(_key, _inc, null);
	}

	/**
	 * set(参数多了一个_hash)
	 */
	public boolean setCounter(String _key, long _counter, Integer _hash) {
		// Passing null for the expiry with a real hash lets one storeCounter overload serve both
		// set variants that lack one of the two.
		return getCacheClient().storeCounter(_key, _counter, null, _hash);
	}

	/**
	 * @param _key
	 *            计数器名称
	 * @param _counter
	 *            计数器值
	 * @return boolean
	 */
	public boolean setCounter(String _key, long _counter) {
		return getCacheClient().storeCounter(_key, _counter);
	}

	/**
	 * set(参数多了一个_expiry)
	 */
	public boolean setCounter(String _key, long _counter, Long _expiry) {
		return getCacheClient().storeCounter(_key, _counter, _expiry, null);
	}

	/**
	 * set(参数多了一个_expiry, _hash)
	 */
	public boolean setCounter(String _key, long _counter, Long _expiry,
			Integer _hash) {
		return getCacheClient().storeCounter(_key, _counter, _expiry, _hash);
	}

}
