package com.netease.framework.memcache.manager.callback;

import java.util.List;

/**
 * 获取批量缺失对象的回调接口
 * 
 * @param <DomainObject>
 */
public interface MissedObjectsGetter<DomainObject> {

	/**
	 * 根据从memcache缺失的对象ID,获取对应的批量对象
	 * 
	 * @param _missedObjectIds
	 *            缺失对象的ID
	 * @return List<DomainObject> 缺失的对象列表
	 */
	List<DomainObject> getMissedObjects(Long[] _missedObjectIds);

}
