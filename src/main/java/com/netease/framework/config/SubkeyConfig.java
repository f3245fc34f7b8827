/*
 * Builds encoded cache keys for one named subkey. The key starts from the owning object config's
 * name, followed by property names and values. Values are either passed in directly or read by
 * property name from a bean.
 */
package com.netease.framework.config;

import com.netease.framework.memcache.util.CacheKeyEncoder;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 
 * <b>功能说明：</b>子key的配置信息<br/>
 */
public class SubkeyConfig {
	private ObjectConfig m_cacheObject;
	private String m_name;
	private String[] m_properties;

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Values pair with properties by position, so callers must not pass more values than
	 * properties. Example: name User, properties userName,balance and values opm,123 give
	 * User_userName_opm_balance_123 before encoding.
	 */
	public String genKeyFromValues(Object... _values) {
		StringBuffer sbuff = new StringBuffer();
		sbuff.append(getCacheObject().getName());
		sbuff.append("_");// 类名和subkey名、属性之间的分割符。如:User_userName_balance
		for (int i = 0; i < _values.length; i++) {
			sbuff.append(getProperties()[i]);
			sbuff.append("_");
			sbuff.append(_values[i]);
			if (i != _values.length - 1) {// 不是属性的最后一个
				sbuff.append("_");// 属性和属性值之间的分割符。如:User_userName_opm_balance_123
			}
		}
		return CacheKeyEncoder.encode(sbuff.toString());
	}

	public String genKeyFromObject(Object _object) {
		Object[] values = getValues(_object);
		return genKeyFromValues(values);
	}

	/**
	 * BeanUtils returns each property as a String. Declaring i outside the loop lets the error
	 * message name the property that failed.
	 */
	private Object[] getValues(Object _object) {
		String[] values = new String[getProperties().length];
		int i = 0;
		try {
			for (; i < getProperties().length; i++) {
				values[i] = BeanUtils.getProperty(_object, getProperties()[i]);
			}
		} catch (Exception e) {
			throw new RuntimeException(getCacheObject().getClassName() + "没有" + getProperties()[i] + "属性", e);
		}
		return values;
	}

	public String[] getProperties() {
		return m_properties;
	}

	public ObjectConfig getCacheObject() {
		return m_cacheObject;
	}

	public void setCacheObject(ObjectConfig _objectInfo) {
		m_cacheObject = _objectInfo;
	}

	public void setProperties(String[] _fields) {
		m_properties = _fields;
	}
}
