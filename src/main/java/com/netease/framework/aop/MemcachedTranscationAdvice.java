/*
 * Wraps a method call in a memcache transaction held by a shared manager. The outermost
 * intercepted call clears stale entries, marks the manager started, runs the method and commits.
 * If the method throws an exception, it rolls back instead and rethrows. Calls nested inside it
 * see the started flag and just proceed.
 */
package com.netease.framework.aop;

import com.netease.framework.memcache.transaction.MemcacheTransactionManager;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;

/**
 * Cache事务增强<br/>
 * 
 */
public class MemcachedTranscationAdvice implements MethodInterceptor {

	private static final Logger logger = Logger.getLogger(MemcachedTranscationAdvice.class);
	private MemcacheTransactionManager m_memcacheTransactionManager;

	public MemcachedTranscationAdvice() {
	}

	public Object invoke(MethodInvocation invocation) throws Throwable {
		// 已经设置了memcached支持
		if (getMemcacheTransactionManager().isStarted()) {
			return invocation.proceed();
		}
		Object result = null;
		// 每次操作之前清空过时缓存
		getMemcacheTransactionManager().clear();
		try {
			// 设置memcached支持
			getMemcacheTransactionManager().setStarted(true);
			if (logger.isDebugEnabled()) {
				logger.debug(invocation.getMethod().getName() + "Cache事务增强");
			}
			result = invocation.proceed();
			getMemcacheTransactionManager().commit();
		} catch (Exception sre) {
			logger.error("事务失败", sre);
			getMemcacheTransactionManager().rollback();
			throw sre;
		} finally {
			// Resetting in finally, even after rollback, lets the next outermost call open a fresh
			// transaction instead of joining a finished one.
			getMemcacheTransactionManager().setStarted(false);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(invocation.getMethod().getName() + "Cache事务增强结束");
		}
		return result;
	}

	public MemcacheTransactionManager getMemcacheTransactionManager() {
		return m_memcacheTransactionManager;
	}

	public void setMemcacheTransactionManager(MemcacheTransactionManager _memcacheTransactionManager) {
		m_memcacheTransactionManager = _memcacheTransactionManager;
	}
}
