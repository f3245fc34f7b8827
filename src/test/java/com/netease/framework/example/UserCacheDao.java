package com.netease.framework.example;

import com.netease.framework.dao.mc.DomainObjectDaoCacheBase;
import com.netease.framework.dao.mc.event.annotation.Event;
import com.netease.framework.memcache.Subkey;

import java.util.List;

/**
 * The id cache DAO; a miss replays the same-named method of UserSqlDao.
 */
public class UserCacheDao extends DomainObjectDaoCacheBase<User, UserSqlDao> {

    /** Renewed when a user of that group and name is added or deleted. */
    @Event(ids = { "groupId", "name" })
    public List<User> getByGroupAndName(long _groupId, String _name) {
        return getListFromCacheNoPolicy(_groupId, _name);
    }

    /** Cached for a minute, whatever changes. */
    public long countByName(String _name) {
        return getCountFromCache(60000);
    }

    public User getByName(String _name) {
        return getObjectBySubKey(new Subkey("byName", _name));
    }
}
