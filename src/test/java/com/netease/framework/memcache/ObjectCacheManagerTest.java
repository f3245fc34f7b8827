/*
 * Tests the object cache configured for User against a live memcached, checking raw keys through
 * MemcacheManager. Objects sit under keys such as User_id_1, and a subkey such as byName u1 is
 * stored as User_name_u1, which holds that object key. On a miss, the cache calls a getter or the
 * batch loader, and it passes each non-null object it returns, hit or loaded, to the handler, here
 * handled::add. Cached id lists and counts are kept under the caller's key and loaded only when
 * absent or expired; a value of the wrong type is dropped and yields null.
 */
package com.netease.framework.memcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.framework.example.ExampleTestBase;
import com.netease.framework.example.User;
import com.netease.framework.memcache.manager.MemcacheManager;
import com.netease.framework.memcache.manager.ObjectCacheManager;
import com.netease.framework.memcache.manager.callback.MissedObjectGetter;
import com.netease.framework.memcache.manager.callback.MissedObjectsGetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The object cache of the example's User config, against memcached.
 */
public class ObjectCacheManagerTest extends ExampleTestBase {
    /**
     * Unchecked: the bean is fetched by its raw class.
     */
    private final ObjectCacheManager<User> objects = bean("userObjectCacheManager", ObjectCacheManager.class);

    private final MemcacheManager cache = bean("memcacheManager", MemcacheManager.class);

    /**
     * Collects each object handed to the handler; the counts show it gets every non-null result,
     * hits included.
     */
    private final List<User> handled = new ArrayList<User>();

    /**
     * The id array of each loader call.
     */
    private final List<Long[]> batches = new ArrayList<Long[]>();

    /** Loads users 1 to 3 of the missed ids, recording each batch. */
    private final MissedObjectsGetter<User> loader = _ids -> {
        batches.add(_ids);
        List<User> users = new ArrayList<User>();
        for (Long id : _ids) {
            // Ids above 3 are not found, to test misses that the loader can't fill.
            if (id <= 3) {
                users.add(user(id));
            }
        }
        return users;
    };

    private static User user(long _id) {
        // Every test user is in group 1 and named u plus its id.
        return new User(_id, 1, "u" + _id);
    }

    private static MissedObjectGetter<User> loads(User _user) {
        // A getter that returns a fixed user; null makes the load find nothing.
        return () -> _user;
    }

    @Test
    public void byId() {
        // Without a getter, a miss just returns null.
        assertNull(objects.getObjectById(1));
        assertEquals("u1", objects.getObjectById(1, loads(user(1)), handled::add).getName());
        // The user is now cached, so the getter's null is not used.
        assertEquals("u1", objects.getObjectById(1, loads(null), handled::add).getName());
        assertEquals("u1", ((User) cache.get("User_id_1")).getName());
        // A null load is returned as null, not cached, and not handed to the handler.
        assertNull(objects.getObjectById(2, loads(null), handled::add));
        assertEquals(2, handled.size());
    }

    @Test
    public void byIds() {
        objects.addObject(user(1));
        // Hits and misses together: 1 is cached, while 3, 2 and 4 load in one batch.
        List<User> ordered = objects.getObjectsByIds(new Long[] { 3L, 1L, 3L, 2L, 4L }, true, loader, handled::add);
        // ordered keeps the request order, duplicates included, and drops 4, which the loader
        // lacks.
        assertEquals("[3:u3@1, 1:u1@1, 3:u3@1, 2:u2@1]", ordered.toString());
        assertEquals(4, handled.size());
        assertEquals(1, batches.size());
        // Sorted so the check ignores batch order; the duplicate 3 is sent once, and the cached 1
        // not at all.
        Arrays.sort(batches.get(0));
        assertArrayEquals(new Long[] { 2L, 3L, 4L }, batches.get(0));

        // Unordered, the duplicate 3 collapses, giving two users; all are cached now, so there is
        // no new batch.
        List<User> unordered = objects.getObjectsByIds(new Long[] { 3L, 2L, 3L }, false, loader, null);
        assertEquals(2, unordered.size());
        assertEquals(1, batches.size());
        // With no loader, the miss on 9 is dropped.
        assertEquals("[1:u1@1]", objects.getObjectsByIds(new Long[] { 1L, 9L }, true, null, null).toString());
        assertTrue(objects.getObjectsByIds(new Long[0], true, loader, null).isEmpty());
    }

    @Test
    public void bySubkey() {
        Subkey byName = new Subkey("byName", "u1");
        assertEquals("u1", objects.getObjectBySubKey(byName, loads(user(1)), handled::add).getName());
        // The subkey entry holds the object's key, not the object.
        assertEquals("User_id_1", cache.get("User_name_u1"));
        assertEquals("u1", objects.getObjectBySubKey(byName, loads(null), handled::add).getName());

        // The subkey entry outlives the object: the loader fills the object key again.
        objects.removeObjectById(1);
        User renamed = new User(1, 1, "v1");
        // The subkey still leads to User_id_1, which is gone, so the getter runs and its object
        // fills that key.
        assertEquals("v1", objects.getObjectBySubKey(byName, loads(renamed), handled::add).getName());
        assertEquals("v1", ((User) cache.get("User_id_1")).getName());

        objects.removeObjectById(1);
        // When the getter also finds nothing, the stale subkey entry is removed too.
        assertNull(objects.getObjectBySubKey(byName, loads(null), handled::add));
        assertNull(cache.get("User_name_u1"));
        // The handler got the first load, the hit and the reload; the null result added none.
        assertEquals(3, handled.size());
    }

    @Test
    public void removals() {
        for (long id = 1; id <= 4; id++) {
            // Each load through a subkey caches both the id key and the name key.
            objects.getObjectBySubKey(new Subkey("byName", "u" + id), loads(user(id)), handled::add);
        }
        assertTrue(objects.removeObjectById(1));
        // A second removal finds nothing.
        assertFalse(objects.removeObjectById(1));
        // Only 2 was still cached, so one removal.
        assertEquals(1, objects.removeObjectsByIds(new Long[] { 1L, 2L, 9L }));

        assertTrue(objects.removeObject(user(3)));
        // Removing the object also clears its name subkey.
        assertNull(cache.get("User_name_u3"));

        // The subkey entry exists, so user 4 goes by that entry's id even though the getter gives
        // 0.
        assertTrue(objects.removeObjectBySubkey(new Subkey("byName", "u4"), () -> 0));
        assertNull(cache.get("User_id_4"));
        assertNull(cache.get("User_name_u4"));
        objects.addObject(user(5));
        // There is no subkey entry here, so the getter's id 5 is removed.
        assertTrue(objects.removeObjectBySubkey(new Subkey("byName", "none"), () -> 5));
        assertNull(objects.getObjectById(5));
    }

    @Test
    public void cachedIdsAndCounts() {
        Long[] ids = { 3L, 1L };
        Long[][] idsAndGroups = { ids, { 1L, 2L } };
        assertArrayEquals(ids, objects.getIds("ids", () -> ids));
        // The ids are cached, so the getter's null is ignored.
        assertArrayEquals(ids, objects.getIds("ids", () -> null));
        assertEquals(7, objects.getCount("count", () -> 7));
        // The cached 7 wins over the getter's 8.
        assertEquals(7, objects.getCount("count", () -> 8));
        assertArrayEquals(idsAndGroups, objects.getIdsAndPolicyIds("both", () -> idsAndGroups));
        assertArrayEquals(idsAndGroups, objects.getIdsAndPolicyIds("both", () -> null));
        // The count is stored as a Long under the caller's key itself.
        assertEquals(7L, cache.get("count"));
    }

    @Test
    public void cachedIdsAndCountsExpire() throws InterruptedException {
        Long[] ids = { 3L };
        Long[][] idsAndGroups = { ids, ids };
        objects.getIds("ids", () -> ids, 1000);
        objects.getCount("count", () -> 7, 1000);
        objects.getIdsAndPolicyIds("both", () -> idsAndGroups, 1000);
        // Within the second, the cached 7 still holds.
        assertEquals(7, objects.getCount("count", () -> 8, 1000));
        // After expiry every value is loaded again: null ids and a count of 8.
        Thread.sleep(2100);
        assertNull(objects.getIds("ids", () -> null, 1000));
        assertEquals(8, objects.getCount("count", () -> 8, 1000));
        assertNull(objects.getIdsAndPolicyIds("both", () -> null, 1000));
    }

    @Test
    public void cachedValueOfWrongTypeIsDropped() {
        cache.set("ids", "text");
        // A string where ids belong yields null, not the getter's ids, and the entry is deleted.
        assertNull(objects.getIds("ids", () -> new Long[] { 1L }));
        assertNull(cache.get("ids"));
        cache.set("both", new Long[] { 1L });
        // A one-level Long array is the wrong type for ids and groups, and it is dropped the same
        // way.
        assertNull(objects.getIdsAndPolicyIds("both", () -> null));
        assertNull(cache.get("both"));
    }
}
