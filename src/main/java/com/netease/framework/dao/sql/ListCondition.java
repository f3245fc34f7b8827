package com.netease.framework.dao.sql;

import com.netease.framework.memcache.Keyable;

import java.io.Serializable;

/**
 * Paging and ordering of a list query. As a cached method's argument it is part of the cache key,
 * so equal conditions give equal keys.
 */
public class ListCondition implements Keyable, Serializable {
	private static final long serialVersionUID = 1L;

	private int m_offset;
	private int m_size;
	private String m_order;
	private boolean m_asc;

	public ListCondition(int _offset, int _size, String _order, boolean _asc) {
		m_offset = _offset;
		m_size = _size;
		m_order = _order;
		m_asc = _asc;
	}

	public int getOffset() {
		return m_offset;
	}

	public int getSize() {
		return m_size;
	}

	public String getOrder() {
		return m_order;
	}

	public boolean isAsc() {
		return m_asc;
	}

	public String toKey() {
		return m_offset + "_" + m_size + "_" + m_order + "_" + m_asc;
	}
}
