/*
 * Memory-backed DAO for objects grouped by a policy id. Lookups filter the loaded list in memory,
 * and deletes delegate to the target. Sorted or conditional queries throw
 * UnsupportedOperationException.
 */
package com.netease.framework.dao.mem;

import com.netease.framework.dao.PolicyObjectDao;
import com.netease.framework.dao.sql.ListCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PolicyObjectDaoMemBase<DomainObject, ObjectDao extends PolicyObjectDao<DomainObject>> extends AbstractDaoMemBase<DomainObject, ObjectDao> implements
        PolicyObjectDao<DomainObject> {
    
    public List<DomainObject> getAllByPolicyId(Object policyId, int limit, int offset, String orderField, boolean orderAsc) {
        throw new UnsupportedOperationException("不支持排序");
    }
    
    public final boolean deleteById(long id, Object policyId) {
        return this.getTarget().deleteById(id, policyId);
    }
    
    public long deleteByPolicyId(Object prolicyId) {
        return this.getTarget().deleteByPolicyId(prolicyId);
    }
    
    public List<DomainObject> getAllByIds(Long[] ids, Object[] policyIds, boolean order) {
        return this.getAllByIds(ids);
    }
    
    public List<DomainObject> getAllByIds(Long[] ids, Object policyId, boolean order) {
        return this.getAllByIds(ids);
    }
    
    /**
     * Linear scan comparing each object's policy id, read through the config, with equals. Matches
     * keep list order, and no match gives an empty list.
     */
    public List<DomainObject> getAllByPolicyId(Object policyId) {
        List<DomainObject> objectList = new ArrayList<DomainObject>();
        for (DomainObject object : this.getDataList()) {
            Object pId = this.getObjectConfig().getPolicyId(object);
            if (pId.equals(policyId)) {
                objectList.add(object);
            }
        }
        return objectList;
    }
    
    /**
     * 按offset和limit截取该policyId下的对象列表
     */
    public List<DomainObject> getAllByPolicyId(Object _policyId, int _limit, long _offset) {
        List<DomainObject> objectList = this.getAllByPolicyId(_policyId);
        int toIndex = (int) _offset + _limit;
        if (_offset >= objectList.size()) {
            return Collections.<DomainObject> emptyList();
        }
        if (toIndex > objectList.size()) {
            // The sublist is a view of the list just built for this call.
            return objectList.subList((int) _offset, objectList.size());
        }
        return objectList.subList((int) _offset, toIndex);
    }
    
    public List<DomainObject> getAllByPolicyId(Object policyId, ListCondition condition) {
        throw new UnsupportedOperationException("不支持排序");
    }
    
    /**
     * The policy id is not checked; the lookup is by id alone.
     */
    public DomainObject getById(long id, Object policyId) {
        return this.getDataSource().get(id);
    }
    
    /**
     * Builds the full filtered list just to count it.
     */
    public long getCountByPolicyId(Object policyId) {
        return this.getAllByPolicyId(policyId).size();
    }
    
    public List<DomainObject> getAllByIds(Long[] ids, Object policyId) {
        // Delegates with order true, which is then ignored, so the policy id plays no part.
        return this.getAllByIds(ids, policyId, true);
    }
    
    public List<DomainObject> getAllByIds(Long[] ids, Object[] policyIds) {
        return this.getAllByIds(ids, policyIds, true);
    }
    
    public int deleteByIds(Long[] ids, Object policyId) {
        return this.getTarget().deleteByIds(ids, policyId);
    }
}
