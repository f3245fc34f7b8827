package com.netease.framework.memcache.manager.callback;

import java.io.Serializable;

/**
 * 获取缓存对象后的回调接口
 * 
 * @param <DomainObject>
 */
public interface CacheObjectHandler<DomainObject extends Serializable> {

	/**
	 * 对获取到的对象进行处理
	 * 
	 * @param _domainObject
	 */
	void handleAfterGet(DomainObject _domainObject);

}
