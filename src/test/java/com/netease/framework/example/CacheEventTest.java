/*
 * Tests how CacheEventManagerImpl binds a class's @Event methods to version prefixes. Notifying an
 * event renews only the prefixes whose event name, type and id values match it. assertRenewed
 * reads each prefix's version before and after a notify. EventsDao runs the same rules through a
 * real cache DAO, where a renewed version makes the next list call reload from H2.
 */
package com.netease.framework.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.framework.config.ObjectConfig;
import com.netease.framework.dao.mc.event.CacheEvent;
import com.netease.framework.dao.mc.event.annotation.Event;
import com.netease.framework.dao.mc.event.impl.AddObjectEvent;
import com.netease.framework.dao.mc.event.impl.CacheEventManagerImpl;
import com.netease.framework.dao.mc.event.impl.UpdateObjectEvent;
import com.netease.framework.memcache.manager.VersionCacheManager;

import java.util.List;

import org.junit.Test;

/**
 * The binding of @Event methods, and the versions that notified events renew.
 */
public class CacheEventTest extends ExampleTestBase {
    /** A cache DAO whose lists are keyed by its @Event methods. */
    public static class EventsDao extends UserCacheDao {
        /**
         * With no ids, the key falls back to the config's policy id, groupId, so a group 1 delete
         * renews this list.
         */
        @Event
        public List<User> getAllByPolicyId(Object _groupId) {
            return getListFromCacheNoPolicy(_groupId);
        }

        @Event(ids = { "groupId", "name" })
        public List<User> wrongIdCount(long _groupId) {
            return getListFromCacheNoPolicy(_groupId);
        }

        /**
         * type names another class, so the prefix starts with Member's config name and takes its
         * id from Member's id getter.
         */
        @Event(type = Member.class, ids = "id")
        public List<User> getByGroupAndName(long _memberId, String _name) {
            return getListFromCacheNoPolicy(_memberId);
        }

        public List<User> withoutEvent(long _groupId) {
            return getListFromCacheNoPolicy(_groupId);
        }
    }

    public static class Member {
        public long getId() {
            // Every Member has id 7, which the prefix Member_byMember_Id_7 and the DAO call with 7
            // rely on.
            return 7;
        }
    }

    static class Annotated {
        /**
         * Only an event named Update renews this method's prefix.
         */
        @Event(events = "Update")
        public void byGroup() {
        }

        @Event(ids = { "groupId", "name" }, events = "Add")
        public void byGroupAndName() {
        }

        @Event(type = Member.class, ids = "id")
        public void byMember() {
        }
    }

    static class UnknownId {
        @Event(ids = "age")
        public void byAge() {
        }
    }

    private final ObjectConfig config = bean("userConfig", ObjectConfig.class);

    private final VersionCacheManager versions = bean("versionCacheManager", VersionCacheManager.class);

    private final ObjectConfig memberConfig = new ObjectConfig();

    {
        // Only the name matters here, since Member events find their prefixes by it.
        memberConfig.setName("Member");
    }

    @Test
    public void notifiedEventsRenewBoundKeys() throws InterruptedException {
        CacheEventManagerImpl events = new CacheEventManagerImpl();
        events.setVersionCacheManager(versions);
        events.bindEvent(config, Annotated.class);
        // Bound once: the class isn't read again, so this config's unknown class goes unnoticed.
        events.bindEvent(new ObjectConfig(), Annotated.class);
        // Each prefix is the config name, the method name, the capitalised id names, then the id
        // values. byGroup has no ids, so it uses GroupId, the policy id.
        String[] prefixes = { "User_byGroup_GroupId_1", "User_byGroupAndName_GroupId_Name_1_ann", "Member_byMember_Id_7" };

        // Each digit of the last argument stands for one prefix, in order. An Update event for
        // group 1 renews only byGroup.
        assertRenewed(events, prefixes, new UpdateObjectEvent(config, "Update", 1L), "100");
        // User 5 in group 1 named ann matches both ids of byGroupAndName. byGroup listens for
        // Update only.
        assertRenewed(events, prefixes, new AddObjectEvent("Add", new User(5, 1, "ann"), config), "010");
        // No bound method names Delete, so nothing is renewed.
        assertRenewed(events, prefixes, new AddObjectEvent("Delete", new User(5, 1, "ann"), config), "000");
        // Only the prefix bound with type Member answers a Member event.
        assertRenewed(events, prefixes, new AddObjectEvent("Add", new Member(), memberConfig), "001");
    }

    private void assertRenewed(CacheEventManagerImpl _events, String[] _prefixes, CacheEvent _event, String _renewed)
            throws InterruptedException {
        long[] before = new long[_prefixes.length];
        for (int i = 0; i < _prefixes.length; i++) {
            before[i] = versions.getVersion(_prefixes[i]);
        }
        // Versions are millisecond timestamps. A renewal in the same millisecond could write an
        // equal value and look unchanged.
        nextMillisecond();
        _events.notifyEvent(_event);
        String renewed = "";
        for (int i = 0; i < _prefixes.length; i++) {
            renewed += (versions.getVersion(_prefixes[i]) != before[i]) ? "1" : "0";
        }
        assertEquals(_renewed, renewed);
    }

    @Test(expected = RuntimeException.class)
    public void eventIdWithoutGetterFailsBinding() {
        // Binding fails because age names no property on User.
        new CacheEventManagerImpl().bindEvent(config, UnknownId.class);
    }

    @Test
    public void daoListFollowsEvents() throws InterruptedException {
        EventsDao dao = bean("eventsDao", EventsDao.class);
        insertBehind(1, 1, "a");
        assertEquals("[1:a@1]", dao.getAllByPolicyId(1L).toString());
        insertBehind(2, 1, "b");
        // Row 2 was written behind the DAO, so the cached list comes back unchanged.
        assertEquals("[1:a@1]", dao.getAllByPolicyId(1L).toString());
        nextMillisecond();
        // The delete through the policy DAO renews group 1's list version, so the next read
        // reloads from H2 and finds only user 2.
        bean("userPolicyCacheDao", UserPolicyCacheDao.class).delete(new User(1, 1, "a"));
        assertEquals("[2:b@1]", dao.getAllByPolicyId(1L).toString());

        // Keyed by another type's events: a Member event with id 7 renews the list.
        assertEquals("[]", dao.getByGroupAndName(7, "c").toString());
        insertBehind(3, 7, "c");
        // The list is still cached although row 3 now exists.
        assertEquals("[]", dao.getByGroupAndName(7, "c").toString());
        nextMillisecond();
        // A Member Add event with id 7 renews the list keyed by Member id 7, so it reloads and
        // shows row 3.
        bean("cacheEventManager", CacheEventManagerImpl.class).notifyEvent(new AddObjectEvent("Add", new Member(), memberConfig));
        assertEquals("[3:c@7]", dao.getByGroupAndName(7, "c").toString());
    }

    @Test
    public void daoCallsWithoutMatchingEventFail() {
        EventsDao dao = bean("eventsDao", EventsDao.class);
        // Each call must throw a RuntimeException whose message mentions @Event.
        for (Runnable call : new Runnable[] { () -> dao.wrongIdCount(1), () -> dao.withoutEvent(1) }) {
            try {
                call.run();
                fail();
            } catch (RuntimeException e) {
                assertTrue(e.getMessage().contains("@Event"));
            }
        }
    }
}
