/*
 * Extends the common contract with lookup and deletion by a long id, plus batch fetch by an id
 * array.
 */
package com.netease.framework.dao;

import java.util.List;

public interface DomainObjectDao<DomainObject> extends CommonObjectDao<DomainObject>{
    public DomainObject getById(long _id);

    public boolean deleteById(long _id);

    public List<DomainObject> getAllByIds(Long[] ids);

    public List<DomainObject> getAllByIds(Long[] _ids, boolean _order);
}
