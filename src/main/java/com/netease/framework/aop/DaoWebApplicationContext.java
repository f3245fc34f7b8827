/*
 * Spring web application context read from XML whose bean factory lets beans be injected with raw
 * references even when those beans get wrapped later.
 */
package com.netease.framework.aop;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * dao层 web应用spring上下文<br/>
 * 
 */
public class DaoWebApplicationContext extends XmlWebApplicationContext {

	protected void customizeBeanFactory(DefaultListableBeanFactory beanFactory) {
		beanFactory.setAllowRawInjectionDespiteWrapping(true);
	}

}
