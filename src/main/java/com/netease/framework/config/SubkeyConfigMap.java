/*
 * Holds subkey configs by name, starting as an empty map until one is set. Looking up an unknown
 * name throws AssertionError rather than returning null.
 */
package com.netease.framework.config;

import java.util.Collections;
import java.util.Map;

/**
 * 
 * <b>功能说明：</b>key为子key名，value为子key配置信息<br/>
 */
public class SubkeyConfigMap {
	private Map<String, SubkeyConfig> m_subkeys = Collections.emptyMap();

	public SubkeyConfig getSubkey(String _name) {
		SubkeyConfig info = getSubkeys().get(_name);
		if (info == null) {
			throw new AssertionError("没有名为" + _name + "的subkey");
		}
		return info;
	}

	public Map<String, SubkeyConfig> getSubkeys() {
		return m_subkeys;
	}

	public void setSubkeys(Map<String, SubkeyConfig> _subkeys) {
		m_subkeys = _subkeys;
	}
}
