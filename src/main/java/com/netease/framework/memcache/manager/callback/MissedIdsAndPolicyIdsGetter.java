package com.netease.framework.memcache.manager.callback;

/**
 * 根据Subkey定义的过滤条件从数据库中获取缺失的ID列表和策略id列表的回调函数
 */
public interface MissedIdsAndPolicyIdsGetter {
	/**
	 * 根据Subkey定义的过滤条件从数据库中获取缺失的ID列表和策略id列表
	 * 
	 * @return Long[][] result[0]代表ids列表； result[1]代表policyIds列表
	 */
	Long[][] getMissedObjectIdsAndPolicyIds();
}
