package com.netease.framework.memcache.manager.callback;

/**
 * 获取指定过滤条件下一共有多少条数据的回调接口
 */
public interface MissedCountGetter {

	/**
	 * 获取指定Filter条件下一共有多少条数据
	 * 
	 * @return 数据条数
	 */
	long getMissedCount();

}
