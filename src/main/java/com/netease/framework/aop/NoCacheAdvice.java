package com.netease.framework.aop;

import com.netease.framework.dao.mc.IDObjectDaoCacheBase;
import com.netease.framework.dao.mc.event.CacheEventManager;
import com.netease.framework.dbsupport.SqlManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.beanutils.MethodUtils;

/**
 * 不使用缓存的拦截器 <br/>
 * 
 */
public class NoCacheAdvice implements MethodInterceptor {
	private boolean cache;

	/** 缓存事件管理器 */
	private CacheEventManager cacheEventManager;

	/**
	 * @return cacheEventManager
	 */
	public CacheEventManager getCacheEventManager() {
		return cacheEventManager;
	}

	/**
	 * @param cacheEventManager
	 *            要设置的 cacheEventManager
	 */
	public void setCacheEventManager(CacheEventManager cacheEventManager) {
		this.cacheEventManager = cacheEventManager;
	}

	/**
	 * 拦截dao方法调用 <br/>
	 * 
	 * @param invocation
	 * @return 返回方法结果
	 * @throws Throwable
	 *             抛出方法异常
	 * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation )
	 */
	public Object invoke(MethodInvocation invocation) throws Throwable {
		// The intercepted target must be an IDObjectDaoCacheBase; any other target fails here with
		// ClassCastException.
		IDObjectDaoCacheBase cacheDao = (IDObjectDaoCacheBase) invocation.getThis();
		//如果需要缓存则执行invocation
		if (isCache()) {
			// Records the current invocation and binds cache events before proceeding, so both are
			// in place during the call.
			cacheDao.setCurrentMethod(invocation);
			//绑定缓存事件.
			getCacheEventManager().bindEvent(cacheDao.getObjectConfig(), cacheDao.getClass());
			return invocation.proceed();
		} else {
			//得到没有缓存的数据访问对象.
			SqlManager sqlDao = (SqlManager) cacheDao.getTarget();
			//获取方法.
			Method method = invocation.getMethod();
			//在无缓存对象上调用同名方法
			// Matched by assignable parameter types, since a generic DAO method erases to other
			// types in the cache DAO and in the SQL DAO.
			Method thisMethod = MethodUtils.getMatchingAccessibleMethod(sqlDao.getClass(), method.getName(),
					method.getParameterTypes());
			try {
				return thisMethod.invoke(sqlDao, invocation.getArguments());
			} catch (InvocationTargetException e) {
				// The caller gets the SQL DAO's own exception.
				throw e.getTargetException();
			}

		}
	}

	/**
	 * 获取是否缓存 <br/>
	 * 
	 * @return 获取是否缓存
	 * 
	 */
	public boolean isCache() {
		return cache;
	}

	/**
	 * 设置是否缓存 <br/>
	 * 
	 * @param _cache
	 *            要设置的 cache
	 */
	public void setCache(boolean _cache) {
		cache = _cache;
	}
}
