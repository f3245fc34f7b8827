/*
 * Policy memory DAO for User over UserSqlDao, naming User as the base's domain class.
 */
package com.netease.framework.example;

import com.netease.framework.dao.mem.PolicyObjectDaoMemBase;

public class UserPolicyMemDao extends PolicyObjectDaoMemBase<User, UserSqlDao> {
    protected Class getDomainClass() {
        return User.class;
    }
}
