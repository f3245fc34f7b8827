/*
 * Generic data-access contract for one domain type: add, update and delete single objects, list
 * everything or by a ListCondition, count, and clear all.
 */
package com.netease.framework.dao;

import com.netease.framework.dao.sql.ListCondition;

import java.util.List;

public interface CommonObjectDao<DomainObject> {
    public boolean add(DomainObject object);

    public boolean delete(DomainObject object);

    public List<DomainObject> getAll();

    public List<DomainObject> getAll(ListCondition _condition);

    public void deleteAll();

    public long getCount();

    public boolean update(DomainObject _object);

}
