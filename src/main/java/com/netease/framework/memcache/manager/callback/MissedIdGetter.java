/*
 * A callback that returns one long object id when the caller invokes it.
 */
package com.netease.framework.memcache.manager.callback;

public interface MissedIdGetter {
	
	/**
	 * 根据Filter过滤条件获取对应的id
	 */
	long getMissedObjectId();

}
