/*
 * Memory-backed DAO for objects looked up by id alone, served from the snapshot of
 * AbstractDaoMemBase.
 */
package com.netease.framework.dao.mem;

import com.netease.framework.config.ObjectConfigInside;
import com.netease.framework.dao.DomainObjectDao;

import java.util.List;

public abstract class DomainObjectDaoMemBase<DomainObject, ObjectDao extends DomainObjectDao<DomainObject>> extends AbstractDaoMemBase<DomainObject, ObjectDao> implements
        DomainObjectDao<DomainObject>, ObjectConfigInside {
    
    public final boolean deleteById(long id) {
        return this.getTarget().deleteById(id);
    }
    
    /**
     * Returns null when the id was not in the loaded snapshot.
     */
    public DomainObject getById(long id) {
        return this.getDataSource().get(id);
    }
    
    /**
     * The order flag is ignored; results always follow the order of ids.
     */
    public List<DomainObject> getAllByIds(Long[] ids, boolean order) {
        return this.getAllByIds(ids);
    }
}
