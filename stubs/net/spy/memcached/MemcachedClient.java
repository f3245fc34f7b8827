/*
 * Stand-in for the memcache client that this library was written against, which can't be had.
 * It hands on to the served com.whalin client and so to a real memcached server; that client
 * already has most of the called members, and this class adds only the forms the callers use
 * that it lacks. Expiry is in milliseconds, null meaning none. Counters are stored as decimal
 * strings, so that memcached's incr and decr work on them; a decrement that drops a digit leaves
 * them padded with spaces, so getCounter(String, Integer), which the served getCounter(String)
 * calls, trims them. The server pool (SockIOPool) is set up by the application, not here.
 */
package net.spy.memcached;

import com.whalin.MemCached.MemCachedClient;

import java.util.Date;

public class MemcachedClient extends MemCachedClient {

	public boolean add(String _key, Object _value, Long _expiry) {
		return add(_key, _value, toDate(_expiry));
	}

	public boolean set(String _key, Object _value, Long _expiry) {
		return set(_key, _value, toDate(_expiry));
	}

	public boolean addCounter(String _key, long _counter) {
		return addCounter(_key, _counter, null, null);
	}

	public boolean addCounter(String _key, long _counter, Long _expiry, Integer _hash) {
		return add(_key, String.valueOf(_counter), toDate(_expiry), _hash);
	}

	public boolean storeCounter(String _key, long _counter) {
		return storeCounter(_key, _counter, null, null);
	}

	public boolean storeCounter(String _key, long _counter, Long _expiry, Integer _hash) {
		return set(_key, String.valueOf(_counter), toDate(_expiry), _hash);
	}

	public long getCounter(String _key, Integer _hash) {
		Object counter = get(_key, _hash);
		return (counter == null) ? -1 : Long.parseLong(counter.toString().trim());
	}

	/**
	 * The served client sends getTime() / 1000 to memcached, so an absolute time stays absolute
	 * and a small relative one becomes seconds from now; -1 becomes 0, no expiry.
	 */
	private static Date toDate(Long _expiry) {
		return (_expiry == null) ? null : new Date(_expiry);
	}
}
