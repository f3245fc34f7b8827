/*
 * Contract for objects that accept and expose the ObjectConfig describing their cached object.
 */
package com.netease.framework.config;

/**
 * 可以设置对象配置信息的接口<br/>
 * 
 */
public interface ObjectConfigInside {
	void setObjectConfig(ObjectConfig _objectConfig);

	ObjectConfig getObjectConfig();
}
