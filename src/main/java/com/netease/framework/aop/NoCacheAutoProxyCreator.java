/*
 * Auto-proxy creator that proxies only beans whose class or a superclass carries DaoCache. It adds
 * no bean-specific interceptors, only the creator's common ones, and leaves every other bean
 * unproxied.
 */
package com.netease.framework.aop;

import com.netease.framework.dao.annotation.DaoCache;

import org.springframework.aop.TargetSource;
import org.springframework.aop.framework.autoproxy.AbstractAutoProxyCreator;
import org.springframework.beans.BeansException;

public class NoCacheAutoProxyCreator extends AbstractAutoProxyCreator {
	
	/**
	 * 序列化id<br/>
	 */
	private static final long serialVersionUID = -6976130698322358682L;

	@Override
	@SuppressWarnings("unchecked")
	protected Object[] getAdvicesAndAdvisorsForBean(Class beanClass, String beanName, TargetSource customTargetSource)
			throws BeansException {
		if (beanClass != null && isDaoCahe(beanClass)) {
			return PROXY_WITHOUT_ADDITIONAL_INTERCEPTORS;
		} else {
			return DO_NOT_PROXY;
		}
	}

	@SuppressWarnings("unchecked")
	private boolean isDaoCahe(Class clazz) {
		if (clazz.isAnnotationPresent(DaoCache.class)) {
			return true;
		}
		Class superClass = clazz.getSuperclass();
		if (superClass.equals(Object.class)) { //到顶层了也没找到
			return false;
		} else {

			return isDaoCahe(superClass);//判断父类是否有判断标识
		}
	}

}
