/*
 * Holds a name and a variable number of values as a mutable pair. The constructor simply routes
 * both through the setters.
 */
package com.netease.framework.memcache;

/**
 * 缓存子键，由名称和一组值组成。
 */
public class Subkey {

	private String m_name;

	private Object[] m_values;

	public Subkey(String _name, Object... _values) {
		setName(_name);
		setValues(_values);
	}

	public String getName() {
		return m_name;
	}

	public void setName(String _name) {
		m_name = _name;
	}

	public Object[] getValues() {
		return m_values;
	}

	public void setValues(Object[] _values) {
		m_values = _values;
	}

}
