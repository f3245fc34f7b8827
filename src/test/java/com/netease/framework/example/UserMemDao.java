/*
 * Memory DAO for User over UserSqlDao, naming User as the base's domain class.
 */
package com.netease.framework.example;

import com.netease.framework.dao.mem.DomainObjectDaoMemBase;

public class UserMemDao extends DomainObjectDaoMemBase<User, UserSqlDao> {
    protected Class getDomainClass() {
        return User.class;
    }
}
