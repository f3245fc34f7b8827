/*
 * Runtime marker on a DAO method whose cached results depend on objects of a type, read
 * reflectively when a DAO class is bound for event-driven invalidation.
 */
package com.netease.framework.dao.mc.event.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Event {
    /**
     * Object.class means the bound ObjectConfig's name is used; any other class contributes its
     * simple name.
     */
    Class type() default Object.class;

    /**
     * Empty means the config's policy id property is the single id.
     */
    String[] ids() default {};

    String[] events() default {"Add", "Delete"};
}
