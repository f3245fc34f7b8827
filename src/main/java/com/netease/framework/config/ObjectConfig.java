package com.netease.framework.config;

import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 
 * <b>功能说明：</b>缓存对象的配置信息, set in Spring XML. The name starts every cache key and event
 * type of the object; className is fully qualified, since events load it by name.<br/>
 */
public class ObjectConfig {
	private String m_name;
	private String m_className;
	private String m_idProperty;
	private String m_policyIdProperty;
	private boolean m_hasEvent;
	private SubkeyConfigMap m_subkeys = new SubkeyConfigMap();

	public String getName() {
		return m_name;
	}

	public void setName(String _name) {
		m_name = _name;
	}

	public String getClassName() {
		return m_className;
	}

	public void setClassName(String _className) {
		m_className = _className;
	}

	public String getIdProperty() {
		return m_idProperty;
	}

	public void setIdProperty(String _idProperty) {
		m_idProperty = _idProperty;
	}

	public String getPolicyIdProperty() {
		return m_policyIdProperty;
	}

	public void setPolicyIdProperty(String _policyIdProperty) {
		m_policyIdProperty = _policyIdProperty;
	}

	public boolean isHasEvent() {
		return m_hasEvent;
	}

	public void setHasEvent(boolean _hasEvent) {
		m_hasEvent = _hasEvent;
	}

	/**
	 * Written in XML as text such as "name;byGroup-groupId,name" (SubkeyConfigMapEditor). Each
	 * subkey builds its keys from this config's name.
	 */
	public void setSubkeys(SubkeyConfigMap _subkeys) {
		m_subkeys = _subkeys;
		for (SubkeyConfig subkey : _subkeys.getSubkeys().values()) {
			subkey.setCacheObject(this);
		}
	}

	public SubkeyConfig getSubkeyConfig(String _name) {
		return m_subkeys.getSubkey(_name);
	}

	public Map<String, SubkeyConfig> getSubkeyInfos() {
		return m_subkeys.getSubkeys();
	}

	public long getId(Object _object) {
		return ((Number) getProperty(_object, getIdProperty())).longValue();
	}

	/**
	 * The property's own value, not its string, so callers can compare it with equals.
	 */
	public Object getPolicyId(Object _object) {
		return getProperty(_object, getPolicyIdProperty());
	}

	private Object getProperty(Object _object, String _property) {
		try {
			return PropertyUtils.getProperty(_object, _property);
		} catch (Exception e) {
			throw new RuntimeException(getClassName() + "没有" + _property + "属性", e);
		}
	}
}
