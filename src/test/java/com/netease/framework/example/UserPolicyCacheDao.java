package com.netease.framework.example;

import com.netease.framework.dao.mc.PolicyObjectDaoCacheBase;

/**
 * The policy cache DAO: the base caches the lists and counts of each group.
 */
public class UserPolicyCacheDao extends PolicyObjectDaoCacheBase<User, UserSqlDao> {
}
