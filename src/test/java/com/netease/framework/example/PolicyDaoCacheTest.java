/*
 * Tests UserPolicyCacheDao, whose lists and counts are cached per group. A write through the DAO
 * renews its group's versions, so the next read reloads from H2 and also picks up rows inserted
 * behind its back. Single users stay cached by id. ListsDao reaches the base class's protected
 * list helpers, and the same-named method of UserSqlDao is what a cache miss replays.
 */
package com.netease.framework.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.framework.dao.mc.event.annotation.Event;
import com.netease.framework.dao.sql.ListCondition;

import java.util.List;

import org.junit.Test;

/**
 * The policy cache DAO. A row changed in H2 behind the DAO's back shows what is cached.
 */
public class PolicyDaoCacheTest extends ExampleTestBase {
    /** Reaches the base's protected lists through methods that UserSqlDao also has. */
    public static class ListsDao extends UserPolicyCacheDao {
        @Event(ids = { "groupId", "name" })
        public List<User> getByGroupAndName(long _groupId, String _name) {
            // Keyed by group and name through @Event, so only an add or delete of a user with both
            // values renews it.
            return getListFromCacheNoPolicy(_groupId, _name);
        }

        public List<User> getAll() {
            return getListFromCacheNoUpdate(60000, 2);
        }

        public List<User> getAllByPolicyId(Object _groupId) {
            // Ids are queried again on every call while users come from the id cache, so a new row
            // appears but a renamed cached user keeps its old name.
            return getListFromCacheWithTargetIds(_groupId);
        }
    }

    private final UserPolicyCacheDao dao = bean("userPolicyCacheDao", UserPolicyCacheDao.class);

    /** Users 1 to 5; the odd ones in group 1, the even ones in group 2. */
    private void addUsers() {
        for (long id = 1; id <= 5; id++) {
            // 2 - id % 2 puts odd ids in group 1 and even ids in group 2.
            dao.add(new User(id, 2 - id % 2, "u" + id));
        }
    }

    /**
     * Checks all three list forms and the count for group 1. It then waits a millisecond so the
     * next write renews to a different version.
     */
    private void assertGroup1(long _count, String _users) throws InterruptedException {
        assertEquals(_users, dao.getAllByPolicyId(1L).toString());
        assertEquals(_users, dao.getAllByPolicyId(1L, 0, 10, "id", true).toString());
        assertEquals(_users, dao.getAllByPolicyId(1L, new ListCondition(0, 10, "id", true)).toString());
        assertEquals(_count, dao.getCountByPolicyId(1L));
        nextMillisecond();
    }

    @Test
    public void listsAndCountsFollowWrites() throws InterruptedException {
        addUsers();
        assertGroup1(3, "[1:u1@1, 3:u3@1, 5:u5@1]");
        insertBehind(7, 1, "u7");
        // Row 7 was written behind the DAO, so group 1's lists and count stay cached.
        assertGroup1(3, "[1:u1@1, 3:u3@1, 5:u5@1]");
        dao.add(new User(6, 1, "u6"));
        // Adding user 6 renews group 1, so the reload shows both user 6 and the hidden row 7, for
        // a count of 5.
        assertGroup1(5, "[1:u1@1, 3:u3@1, 5:u5@1, 6:u6@1, 7:u7@1]");
        dao.delete(new User(7, 1, "u7"));
        assertGroup1(4, "[1:u1@1, 3:u3@1, 5:u5@1, 6:u6@1]");
        dao.update(new User(6, 1, "v6"));
        assertGroup1(4, "[1:u1@1, 3:u3@1, 5:u5@1, 6:v6@1]");
        dao.deleteById(5, 1L);
        assertGroup1(3, "[1:u1@1, 3:u3@1, 6:v6@1]");
        assertEquals(1, dao.deleteByIds(new Long[] { 3L }, 1L));
        assertGroup1(2, "[1:u1@1, 6:v6@1]");
        assertEquals(2, dao.deleteByPolicyId(1L));
        assertGroup1(0, "[]");
        insertBehind(7, 1, "u7");
        // deleteAll removes row 7 along with the cached data, and group 2's count also falls to 0.
        dao.deleteAll();
        assertGroup1(0, "[]");
        assertEquals(0, dao.getCountByPolicyId(2L));
    }

    @Test
    public void byIds() {
        addUsers();
        assertEquals("u3", dao.getById(3, 1L).getName());
        jdbc.update("update users set name = 'x'");
        // User 5 was not cached, so it is loaded with the new name. User 3 was cached by getById
        // and keeps u3.
        assertEquals("[5:x@1, 3:u3@1]", dao.getAllByIds(new Long[] { 5L, 3L }, 1L).toString());
        // Each id takes the policy id at the same position.
        assertEquals("[4:x@2, 3:u3@1]", dao.getAllByIds(new Long[] { 4L, 3L }, new Object[] { 2L, 1L }).toString());
        assertNull(dao.getById(9, 1L));
    }

    @Test(expected = RuntimeException.class)
    public void missedIdWithoutPolicyIdFails() {
        addUsers();
        // Id 4 has no policy id at its position in the array, which is expected to fail.
        dao.getAllByIds(new Long[] { 3L, 4L }, new Object[] { 1L });
    }

    @Test
    public void protectedLists() throws InterruptedException {
        ListsDao lists = bean("policyListsDao", ListsDao.class);
        addUsers();
        insertBehind(6, 1, "u1");
        assertEquals("[1:u1@1, 6:u1@1]", lists.getByGroupAndName(1, "u1").toString());
        insertBehind(7, 1, "u1");
        // Row 7 was written behind the DAO, so the cached list is unchanged.
        assertEquals("[1:u1@1, 6:u1@1]", lists.getByGroupAndName(1, "u1").toString());
        nextMillisecond();
        lists.add(new User(8, 1, "u1"));
        // Adding user 8 in group 1 named u1 renews this list, and the reload also finds row 7.
        assertEquals("[1:u1@1, 6:u1@1, 7:u1@1, 8:u1@1]", lists.getByGroupAndName(1, "u1").toString());

        // Users 1 to 8 are all in the table. The list is then cached for a minute, so user 9 is
        // not counted.
        assertEquals(8, lists.getAll().size());
        lists.add(new User(9, 2, "u9"));
        assertEquals(8, lists.getAll().size());

        assertEquals("[2:u2@2, 4:u4@2, 9:u9@2]", lists.getAllByPolicyId(2L).toString());
        jdbc.update("update users set name = 'x' where id = 2");
        insertBehind(10, 2, "u10");
        // Row 10 shows because ids are queried again. User 2 comes from its cached object and
        // keeps u2 despite the rename.
        assertEquals("[2:u2@2, 4:u4@2, 9:u9@2, 10:u10@2]", lists.getAllByPolicyId(2L).toString());
    }
}
