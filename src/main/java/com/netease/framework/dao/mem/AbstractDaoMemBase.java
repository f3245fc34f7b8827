/*
 * Read-through in-memory DAO base that loads all objects from a target DAO on first read and
 * indexes them by id. Reads of single objects, id lists and counts come from this snapshot. Writes
 * and conditional queries go straight to the target, and the snapshot is never refreshed after
 * loading. Subclasses add the id- or policy-based lookups on top of getDataSource and getDataList.
 */
package com.netease.framework.dao.mem;

import com.netease.framework.config.ObjectConfig;
import com.netease.framework.config.ObjectConfigInside;
import com.netease.framework.dao.CommonObjectDao;
import com.netease.framework.dao.sql.ListCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractDaoMemBase<DomainObject, ObjectDao extends CommonObjectDao<DomainObject>> {
    
    private static final Logger logger = Logger.getLogger(AbstractDaoMemBase.class);
    
    private ObjectDao m_target;
    
    private List<DomainObject> m_dataList;
    
    private Map<Long, DomainObject> m_dataSource;
    
    /**
     * Volatile so that a thread seeing true also sees the map and list assigned before it.
     */
    private volatile boolean m_loaded;
    
    public void setTarget(ObjectDao _target) {
        this.m_target = _target;
    }
    
    public ObjectDao getTarget() {
        return this.m_target;
    }
    
    /**
     * Unknown ids are logged and skipped, so the result can be shorter than the input. The rest
     * keep the input order.
     */
    public List<DomainObject> getAllByIds(Long[] ids) {
        List<DomainObject> objectList = new ArrayList<DomainObject>();
        for (Long id : ids) {
            DomainObject object = this.getDataSource().get(id);
            if (object == null) {
                logger.error("id为" + id + "的" + this.getObjectConfig().getClassName() + "不存在.");
            } else {
                objectList.add(object);
            }
        }
        return objectList;
    }
    
    /**
     * Double-checked loading: at most one thread fills the snapshot, and later calls skip the lock
     * once the flag is set.
     */
    protected void insureLoaded() {
        if (!this.m_loaded) {
            synchronized (this) {
                if (!this.m_loaded) {
                    this.m_dataSource = new HashMap<Long, DomainObject>();
                    this.m_dataList = this.getTarget().getAll();
                    for (DomainObject object : this.m_dataList) {
                        long id = this.getObjectConfig().getId(object);
                        // With duplicate ids the map keeps the last object, while the list keeps
                        // all of them.
                        this.m_dataSource.put(id, object);
                    }
                    this.m_loaded = true;
                }
            }
        }
    }
    
    protected List<DomainObject> getDataList() {
        this.insureLoaded();
        return this.m_dataList;
    }
    
    protected Map<Long, DomainObject> getDataSource() {
        this.insureLoaded();
        return this.m_dataSource;
    }
    
    public ObjectConfig getObjectConfig() {
        // The target must implement ObjectConfigInside, or the cast fails with ClassCastException.
        return ((ObjectConfigInside)this.getTarget()).getObjectConfig();
    }
    
    public void setObjectConfig(ObjectConfig objectConfig) {
        ((ObjectConfigInside)this.getTarget()).setObjectConfig(objectConfig);
    }
    
    protected abstract Class getDomainClass();
    
    /**
     * Goes straight to the target; the loaded snapshot is not updated, so memory reads do not see
     * this change.
     */
    public final boolean add(DomainObject object) {
        return this.getTarget().add(object);
    }
    
    public final boolean delete(DomainObject _object) {
        return this.getTarget().delete(_object);
    }
    
    public void deleteAll() {
        this.getTarget().deleteAll();
    }
    
    public List<DomainObject> getAll() {
        return this.getDataList();
    }
    
    public List<DomainObject> getAll(ListCondition condition) {
        // Bypasses the snapshot and queries the target with the condition.
        return this.getTarget().getAll(condition);
    }
    
    public long getCount() {
        // Counts the loaded list, which includes any objects with duplicate ids.
        return this.getDataList().size();
    }
    
    public final boolean update(DomainObject _object) {
        return this.getTarget().update(_object);
    }
}
