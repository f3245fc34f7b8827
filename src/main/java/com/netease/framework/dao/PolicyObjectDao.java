/*
 * Extends the common contract with operations scoped by a policy id of any type: fetch, delete and
 * count by that id, fetch by id arrays under one or several policy ids, and paged or
 * condition-based listing.
 */
package com.netease.framework.dao;

import com.netease.framework.dao.sql.ListCondition;

import java.util.List;

public interface PolicyObjectDao<DomainObject> extends CommonObjectDao<DomainObject> {
    public DomainObject getById(long _id, Object _policyId);

    public boolean deleteById(long _id, Object _policyId);

    public List<DomainObject> getAllByPolicyId(Object _policyId);

    public List<DomainObject> getAllByPolicyId(Object _policyId, int _offset, int _size, String _order, boolean asc);

    public List<DomainObject> getAllByPolicyId(Object _policyId, ListCondition _listCondition);

    public long getCountByPolicyId(Object _policyId);

    public List<DomainObject> getAllByIds(Long[] _ids, Object _policyId);

    public List<DomainObject> getAllByIds(Long[] _ids, Object[] _policyIds);

    public long deleteByPolicyId(Object _policyId);

    /**
     * The extra boolean matches the order flag of DomainObjectDao.getAllByIds, which the cache
     * layer sets to true for its own lookups and false when loading misses.
     */
    List<DomainObject> getAllByIds(Long[] _ids, Object _policyId, boolean _order);

    List<DomainObject> getAllByIds(Long[] _ids, Object[] _policyIds, boolean _order);

    public int deleteByIds(Long[] _ids, Object _policyId);


}
