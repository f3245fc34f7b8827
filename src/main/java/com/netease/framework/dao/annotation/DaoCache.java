/*
 * Type-level marker kept at run time, so reflection can see it on classes such as
 * AbstractDaoCacheBase.
 */
package com.netease.framework.dao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DaoCache {

}
