/*
 * Exercises UserCacheDao against rows written straight into H2. A user read once stays cached, so
 * a later rename behind the DAO shows only for ids not yet cached. Writes through the DAO evict or
 * replace entries. The InCache calls only read or delete what is already cached and never load
 * from H2.
 */
package com.netease.framework.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * The id cache DAO and the example's own cached methods.
 */
public class IdDaoCacheTest extends ExampleTestBase {
    /** Reaches the base's protected lists through methods that UserSqlDao also has. */
    public static class ListsDao extends UserCacheDao {
        public List<User> getAll() {
            // The list stays cached for a minute whatever is written, as the size check after row
            // 6 shows.
            return getListFromCacheNoUpdate(60000, 2);
        }

        public List<User> getAllByPolicyId(Object _groupId) {
            // Ids come fresh on each call and the users come from the id cache, which lets row 6
            // appear below.
            return getListFromCacheWithTargetIds();
        }
    }

    private final UserCacheDao dao = bean("userCacheDao", UserCacheDao.class);

    private static void renameBehind(String _name) {
        jdbc.update("update users set name = ?", _name);
    }

    private void insertUsers() {
        for (long id = 1; id <= 4; id++) {
            insertBehind(id, 1, "u" + id);
        }
    }

    @Test
    public void byIdsAndWritesEvict() {
        insertUsers();
        assertEquals("u1", dao.getById(1).getName());
        // Duplicate ids are kept in request order, each resolved to the same user.
        assertEquals("[3:u3@1, 1:u1@1, 3:u3@1]", dao.getAllByIds(new Long[] { 3L, 1L, 3L }).toString());
        renameBehind("x");
        // Ids 1 and 3 were cached by the call above and keep their old names. Only id 2 is loaded
        // now and shows the rename.
        assertEquals("[1:u1@1, 2:x@1, 3:u3@1]", dao.getAllByIds(new Long[] { 1L, 2L, 3L }).toString());
        assertTrue(dao.update(new User(1, 1, "v1")));
        assertTrue(dao.delete(new User(2, 1, "u2")));
        assertTrue(dao.deleteById(3));
        // The update replaced cached user 1 and the deletes removed users 2 and 3. User 4 was
        // never cached, so it is read with the new name x.
        assertEquals("[1:v1@1, 4:x@1]", dao.getAllByIds(new Long[] { 1L, 2L, 3L, 4L }).toString());
        dao.deleteAll();
        // After deleteAll, neither the cache nor H2 holds a user.
        assertNull(dao.getByIdInCache(4));
        assertNull(dao.getById(1));
    }

    @Test
    public void exampleMethods() throws InterruptedException {
        insertUsers();
        insertBehind(5, 1, "u1");
        assertEquals("[1:u1@1, 5:u1@1]", dao.getByGroupAndName(1, "u1").toString());
        assertEquals(2, dao.countByName("u1"));
        assertEquals(2, dao.getByName("u2").getId());
        insertBehind(6, 1, "u1");
        renameBehind("x");
        // Row 6 and the rename happened behind the DAO, so the list, the count and the name lookup
        // all return cached values.
        assertEquals("[1:u1@1, 5:u1@1]", dao.getByGroupAndName(1, "u1").toString());
        assertEquals(2, dao.countByName("u1"));
        assertEquals("u2", dao.getByName("u2").getName());

        nextMillisecond();
        // Adding a group 1 user named u1 renews this list. Users 1, 5 and 6 were renamed x behind
        // the DAO, so the reloaded list holds only user 7.
        bean("userPolicyCacheDao", UserPolicyCacheDao.class).add(new User(7, 1, "u1"));
        assertEquals("[7:u1@1]", dao.getByGroupAndName(1, "u1").toString());
        assertTrue(dao.update(new User(2, 2, "u2")));
        // The update reaches the name lookup, which now shows the new group 2.
        assertEquals(2, dao.getByName("u2").getGroupId());
    }

    @Test
    public void protectedLists() {
        ListsDao lists = bean("idListsDao", ListsDao.class);
        insertUsers();
        insertBehind(5, 2, "u5");
        // getAll lists every user, whatever the group.
        assertEquals("[1:u1@1, 2:u2@1, 3:u3@1, 4:u4@1, 5:u5@2]", lists.getAll().toString());
        insertBehind(6, 2, "u6");
        assertEquals(5, lists.getAll().size());
        // Row 6 was added after getAll was cached, yet it shows here because ids are queried on
        // every call.
        assertEquals("[5:u5@2, 6:u6@2]", lists.getAllByPolicyId(2L).toString());
    }

    @Test
    public void inCacheCalls() {
        insertUsers();
        // Caches users 1 and 2 only; user 3 is never loaded.
        dao.getAllByIds(new Long[] { 1L, 2L });
        assertEquals("u1", dao.getByIdInCache(1).getName());
        assertEquals("u1", dao.getByIdInCache(1, 1).getName());
        assertNull(dao.getByIdInCache(3));
        // Ids that are not cached are dropped, and the rest keep request order.
        assertEquals("[2:u2@1, 1:u1@1]", dao.getAllByIdsInCache(new Long[] { 2L, 3L, 1L }).toString());
        assertEquals(1, dao.getAllByIdsInCache(new Long[] { 1L, 3L }, 1).size());
        assertTrue(dao.getAllByIdsInCache(null).isEmpty());
        assertTrue(dao.getAllByIdsInCache(new Long[0], 1).isEmpty());
        // A null or empty id array gives -1, which sets it apart from zero deletions.
        assertEquals(-1, dao.deleteByIdsInCache(null));
        assertEquals(-1, dao.deleteByIdsInCache(new Long[0], 1));
        assertTrue(dao.deleteByIdInCache(1));
        // Only user 2 is still cached, since user 1 was just deleted and user 3 was never loaded,
        // so the count is 1.
        assertEquals(1, dao.deleteByIdsInCache(new Long[] { 1L, 2L, 3L }, 1));
        dao.getById(4);
        assertTrue(dao.deleteByIdInCache(4, 1));
        // The call above already removed user 4, so nothing is deleted.
        assertEquals(0, dao.deleteByIdsInCache(new Long[] { 4L }));
    }
}
