package com.netease.framework.dao.sql;

import com.netease.framework.config.ObjectConfig;
import com.netease.framework.config.ObjectConfigInside;
import com.netease.framework.dbsupport.SqlManager;

/**
 * Base of the SQL DAOs that the cache DAOs wrap. A cache DAO may ask the next list query for
 * objects that carry only their ids (2) or their ids and policy ids (3), instead of whole objects
 * (1). The mode is per thread, as one DAO serves every thread, and lasts for the next query only.
 */
public abstract class AbstractDaoSqlBase implements SqlManager, ObjectConfigInside {

	private ObjectConfig m_objectConfig;

	private ThreadLocal<Integer> m_listOrIds = new ThreadLocal<Integer>();

	public ObjectConfig getObjectConfig() {
		return m_objectConfig;
	}

	public void setObjectConfig(ObjectConfig _objectConfig) {
		m_objectConfig = _objectConfig;
	}

	public void setListOrIds(int _listOrIds) {
		m_listOrIds.set(_listOrIds);
	}

	/**
	 * Read by a subclass as it builds its select; the mode goes back to whole objects after.
	 */
	protected int getListOrIds() {
		Integer listOrIds = m_listOrIds.get();
		m_listOrIds.remove();
		return (listOrIds == null) ? 1 : listOrIds;
	}
}
