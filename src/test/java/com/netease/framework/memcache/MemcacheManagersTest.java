/*
 * Exercises the memcache managers against a live memcached: plain reads and writes, counters,
 * cache transactions and key versions. Each test fetches its beans by name and assumes its keys
 * start out absent. The raw MemcachedClient reads what actually reached the server, which shows
 * when the manager holds writes back, as it does inside a transaction. Transactions run by
 * proxying a Callable with the transaction advice, so the advice wraps each call.
 */
package com.netease.framework.memcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.framework.aop.MemcachedTranscationAdvice;
import com.netease.framework.example.ExampleTestBase;
import com.netease.framework.memcache.manager.CounterManager;
import com.netease.framework.memcache.manager.MemcacheManager;
import com.netease.framework.memcache.manager.VersionCacheManager;
import com.netease.framework.memcache.transaction.MemcacheTransactionManager;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.Callable;

import net.spy.memcached.MemcachedClient;

import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;

/**
 * Cache access, counters, cache transactions and key versions, against memcached.
 */
public class MemcacheManagersTest extends ExampleTestBase {
    /**
     * The tests write only through this manager or the counter and version managers, never through
     * client.
     */
    private final MemcacheManager cache = bean("memcacheManager", MemcacheManager.class);

    /**
     * Reads the server directly, bypassing any writes the manager still holds back.
     */
    private final MemcachedClient client = bean("memcachedClient", MemcachedClient.class);

    @Test
    public void cacheAccess() {
        assertTrue(cache.add("a", "1"));
        // add fails on a key that exists and keeps the old value, as the later read of a shows.
        assertFalse(cache.add("a", "2"));
        assertTrue(cache.set("b", "2"));
        // set overwrites, so b ends as 3.
        assertTrue(cache.set("b", "3"));
        // The expiry 60000 is in milliseconds, one minute, as the expiry test shows.
        assertTrue(cache.add("c", "4", 60000));
        assertTrue(cache.set("d", "5", 60000));
        assertEquals("1", cache.get("a"));
        assertEquals("3", cache.get("b"));
        assertEquals("4", cache.get("c"));
        assertEquals("5", cache.get("d"));

        Map hits = cache.getMulti(new String[] { "a", "none", "b" });
        // Misses are left out: of the three keys, none is absent, which leaves two entries.
        assertEquals(2, hits.size());
        assertEquals("3", hits.get("b"));
        // When every key misses, the result is an empty map, not null.
        assertTrue(cache.getMulti(new String[] { "none" }).isEmpty());

        assertTrue(cache.keyExists("a"));
        assertTrue(cache.remove("a"));
        assertFalse(cache.keyExists("a"));
        assertNull(cache.get("a"));

        assertTrue(cache.addCounter("n", 10));
        // Fails on the existing counter and keeps 10: 10 + 3 gives 13, then 13 - 2 gives 11.
        assertFalse(cache.addCounter("n", 20));
        assertEquals(13, cache.incrCounter("n", 3));
        assertEquals(11, cache.decrCounter("n", 2));
        assertTrue(cache.storeCounter("n", 40));
        assertEquals(40, cache.getCounter("n"));
        // 40 - 34 leaves 6, one digit shorter; memcached may pad such a result with a space, and
        // getCounter must still read 6.
        assertEquals(6, cache.decrCounter("n", 34));
        assertEquals("padded by memcached", 6, cache.getCounter("n"));
    }

    @Test
    public void expiryIsInMilliseconds() throws InterruptedException {
        // 1000 means one second here, so waiting over two seconds lets both keys lapse; read as
        // seconds, they would last far longer.
        cache.add("a", "1", 1000);
        cache.set("b", "2", 1000);
        assertTrue(cache.keyExists("a") && cache.keyExists("b"));
        Thread.sleep(2100);
        assertFalse(cache.keyExists("a"));
        assertFalse(cache.keyExists("b"));
    }

    @Test
    public void counters() {
        CounterManager counters = bean("counterManager", CounterManager.class);
        assertTrue(counters.addCounter("a", 1));
        assertFalse(counters.addCounter("a", 9));
        assertTrue(counters.addCounter("b", 2, 60000L));
        // The int 7 goes with the key on every later read and change of that counter; the raw read
        // of f without it still finds 5, so it does not alter the key name.
        assertTrue(counters.addCounter("c", 3, 7));
        assertTrue(counters.addCounter("d", 4, 60000L, 7));
        assertTrue(counters.setCounter("a", 10));
        assertTrue(counters.setCounter("e", 5, 60000L));
        assertTrue(counters.setCounter("f", 6, 7));
        assertTrue(counters.setCounter("g", 7, 60000L, 7));
        assertEquals(10, counters.getCounter("a"));
        assertEquals(2, counters.getCounter("b"));
        assertEquals(3, counters.getCounter("c", 7));
        assertEquals(4, counters.getCounter("d", 7));
        assertEquals(5, counters.getCounter("e"));
        assertEquals(6, counters.getCounter("f", 7));
        assertEquals(7, counters.getCounter("g", 7));
        // 10 + 5 gives 15, 15 - 3 gives 12, and 12 - 6 gives 6.
        assertEquals(15, counters.incr("a", 5));
        assertEquals(12, counters.decr("a", 3));
        assertEquals(6, counters.decr("a", 6));
        assertEquals(6, counters.getCounter("a"));
        // f was set to 6: 6 + 2 gives 8, then 8 - 3 gives 5.
        assertEquals(8, counters.incr("f", 2, 7));
        assertEquals(5, counters.decr("f", 3, 7));
        assertEquals(5, client.getCounter("f"));
    }

    @Test
    public void transactionCommitsOnReturn() throws Exception {
        // old and k exist beforehand, so the transaction's remove and overwrite have something to
        // change on the server.
        cache.set("old", "x");
        cache.set("k", "was");
        Object read = inTransaction(() -> {
            cache.set("k", "v");
            cache.add("a", "1");
            cache.set("n", new BigDecimal("1.5"));
            cache.set("s", new String[] { "x" });
            cache.remove("old");
            // The server still holds the old value while the new write waits for commit.
            assertEquals("queued until commit", "was", client.get("k"));
            Map<?, ?> multi = cache.getMulti(new String[] { "k", "a" });
            // Reads inside the transaction see its own pending writes and removal; the leading
            // empty string makes + join the objects as text: v, 1, null, v, 1, 1.5 and x give
            // v1nullv11.5x.
            return "" + cache.get("k") + cache.get("a") + cache.get("old") + multi.get("k") + multi.get("a")
                    + cache.get("n") + ((String[]) cache.get("s"))[0];
        });
        assertEquals("v1nullv11.5x", read);
        // After a normal return, the pending writes reach the server.
        assertEquals("v", client.get("k"));
        assertEquals("1", client.get("a"));
        assertNull(client.get("old"));
        // Commit also ends the transaction.
        assertFalse(transactions().isStarted());
    }

    @Test
    public void transactionRollsBackOnException() throws Exception {
        try {
            inTransaction(() -> {
                cache.set("k", "v");
                // The exception comes back through the advice with its type and message unchanged.
                throw new IllegalStateException("fails");
            });
            // Reached only if the exception were swallowed.
            fail();
        } catch (IllegalStateException e) {
            assertEquals("fails", e.getMessage());
        }
        assertFalse(transactions().isStarted());
        // The pending set was dropped, not written.
        assertNull(client.get("k"));
        // A later empty transaction commits nothing left over from the failed one.
        inTransaction(() -> null);
        assertNull(client.get("k"));
    }

    @Test
    public void versions() throws InterruptedException {
        VersionCacheManager versions = bean("versionCacheManager", VersionCacheManager.class);
        // Creating the version also stores it on the server under the same key.
        long version = versions.getVersion("p");
        assertEquals(version, client.get("p"));
        nextMillisecond();
        // The second read returns the stored version, not a new one.
        assertEquals(version, versions.getVersion("p"));
        versions.incVersion("p");
        // incVersion moves the version strictly upward.
        assertTrue(versions.getVersion("p") > version);
    }

    private MemcacheTransactionManager transactions() {
        return bean("memcacheTransactionManager", MemcacheTransactionManager.class);
    }

    private Object inTransaction(Callable<Object> _call) throws Exception {
        // Proxying the Callable with the advice makes call() run inside a cache transaction, and
        // its result or exception comes back to the test.
        ProxyFactory factory = new ProxyFactory(_call);
        factory.addAdvice(bean("memcachedTranscationAdvice", MemcachedTranscationAdvice.class));
        return ((Callable<Object>) factory.getProxy()).call();
    }
}
