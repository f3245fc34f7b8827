/*
 * Event for an object that was added or changed, whose cache key prefixes are built from that
 * object's own property values. The type name joins the configured object name with the operation,
 * and genKeyPrefix reads each id named in a key name through a public no-argument getter on the
 * object.
 */
package com.netease.framework.dao.mc.event.impl;

import com.netease.framework.config.ObjectConfig;
import com.netease.framework.dao.mc.event.CacheEvent;
import com.netease.framework.memcache.util.CacheKeyGenerator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AddObjectEvent implements CacheEvent {
    protected String operation;
    private Object object;
    private ObjectConfig objectConfig;

    public AddObjectEvent(String operation, Object object, ObjectConfig config) {
        this.object = object;
        this.operation = operation;
        this.objectConfig = config;
    }

    public String genKeyPrefix(String keyName) {
        // Key names registered by the manager look like "getListByUser_UserId", where the id parts
        // are already capitalized, so prefixing "get" yields the getter name.
        String[] idNames = CacheKeyGenerator.getIdNames(keyName);
        try {
            Object[] ids = new Object[idNames.length];
            for (int i = 0; i < idNames.length; i++) {
                String getterName = "get" + idNames[i];
                Method getter = object.getClass().getMethod(getterName);
                ids[i] = getter.invoke(object);
            }
            // Values are passed in the same order as the id names, so they line up with the key
            // name.
            return CacheKeyGenerator.genBatchKeyPrefix(this.getObjectName(), keyName, ids);
        } catch (SecurityException e) {
            // Every reflection failure, such as a missing getter or an exception thrown inside it,
            // is rethrown unchecked, so notifyEvent stops at that key.
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public String getTypeName() {
        String objectName = this.getObjectName();
        return EventUtils.genEventType(objectName, this.operation);
    }

    private String getObjectName() {
        return this.objectConfig.getName();
    }
}
