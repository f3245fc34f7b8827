/*
 * A callback that returns an array of boxed Long ids when the caller invokes it.
 */
package com.netease.framework.memcache.manager.callback;

public interface MissedIdsGetter {

	/**
	 * 根据Subkey定义的过滤条件从数据库中获取缺失的ID列表
	 * 
	 * @return Long[]
	 */
	Long[] getMissedObjectIds();

}
