package com.netease.framework.memcache.manager.callback;

import java.io.Serializable;

/**
 * 获取缓存未命中对象的回调接口
 * 
 * @param <DomainObject>
 */
public interface MissedObjectGetter<DomainObject extends Serializable> {

	/**
	 * 获取缓存未命中的对象
	 * 
	 * @return 缺失的对象
	 */
	DomainObject getMissedObject();

}
