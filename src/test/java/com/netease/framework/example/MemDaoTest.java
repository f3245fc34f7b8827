/*
 * Tests the memory DAOs, which load the users table on the first read and then answer reads from
 * that snapshot. Writes go to H2 but leave the snapshot as it was. Rows added later, and the
 * per-test cleanup, never reach the snapshot, so only this test reads these DAOs.
 */
package com.netease.framework.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.framework.dao.sql.ListCondition;

import org.junit.Test;

/**
 * The memory DAOs. Only this test reads them, as they load their rows once.
 */
public class MemDaoTest extends ExampleTestBase {
    private final UserMemDao mem = bean("userMemDao", UserMemDao.class);

    private final UserPolicyMemDao policyMem = bean("userPolicyMemDao", UserPolicyMemDao.class);

    private static long count() {
        return jdbc.queryForObject("select count(*) from users", Long.class);
    }

    @Test
    public void readsFromMemoryWritesToTarget() {
        for (long id = 1; id <= 5; id++) {
            // 2 - id % 2 puts odd ids in group 1 and even ids in group 2.
            insertBehind(id, 2 - id % 2, "u" + id);
        }
        assertEquals(5, mem.getCount());
        assertEquals(5, policyMem.getCount());
        // Row 6 arrives after the load and is never seen.
        insertBehind(6, 1, "u6");
        assertEquals(5, mem.getAll().size());
        assertEquals("u3", mem.getById(3).getName());
        assertNull(mem.getById(6));
        assertEquals("[3:u3@1, 1:u1@1]", mem.getAllByIds(new Long[] { 3L, 6L, 1L }).toString());
        assertEquals("[4:u4@2]", policyMem.getAllByIds(new Long[] { 4L, 6L }, 2L).toString());
        assertEquals("u2", policyMem.getById(2, 2L).getName());
        assertEquals("[1:u1@1, 3:u3@1, 5:u5@1]", policyMem.getAllByPolicyId(1L).toString());
        // The two ints are read as size, then offset. From group 1's [1, 3, 5], size 5 at offset 1
        // gives [3, 5], and size 1 gives [3]. Offset 3 is past the end and gives an empty list.
        assertEquals("[3:u3@1, 5:u5@1]", policyMem.getAllByPolicyId(1L, 5, 1).toString());
        assertEquals("[3:u3@1]", policyMem.getAllByPolicyId(1L, 1, 1).toString());
        assertTrue(policyMem.getAllByPolicyId(1L, 5, 3).isEmpty());
        assertEquals(2, policyMem.getCountByPolicyId(2L));

        assertTrue(mem.add(new User(7, 1, "u7")));
        assertTrue(mem.deleteById(1));
        assertTrue(policyMem.deleteById(2, 2L));
        assertEquals(1, policyMem.deleteByIds(new Long[] { 3L }, 1L));
        // Six rows plus user 7 make seven, and deleting users 1, 2 and 3 leaves four.
        assertEquals(4, count());
        // In H2, group 2 now holds only user 4, so one row is deleted.
        assertEquals(1, policyMem.deleteByPolicyId(2L));
        mem.deleteAll();
        assertEquals(0, count());
        // The snapshot still holds the five users it first loaded.
        assertEquals(5, mem.getCount());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void sortedQueriesAreRefused() {
        // A query that carries an order is refused outright.
        policyMem.getAllByPolicyId(1L, new ListCondition(0, 5, "id", true));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void sortedPageIsRefused() {
        policyMem.getAllByPolicyId(1L, 0, 5, "id", true);
    }
}
