/*
 * Maps each event type to the cache key names of DAO methods annotated with Event, then bumps the
 * version of the matching key prefixes when an event arrives. bindEvent scans a DAO class's public
 * methods once per class. It stores, for each event name, a key name made of the method name and
 * its capitalized ids. notifyEvent later asks the event for a concrete prefix per stored key name.
 * versionCacheManager must be set before any event is dispatched.
 */
package com.netease.framework.dao.mc.event.impl;

import com.netease.framework.config.ObjectConfig;
import com.netease.framework.dao.mc.event.CacheEvent;
import com.netease.framework.dao.mc.event.CacheEventManager;
import com.netease.framework.dao.mc.event.annotation.Event;
import com.netease.framework.memcache.manager.VersionCacheManager;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

public class CacheEventManagerImpl implements CacheEventManager {

    /** key值为事件类型，即objectName+事件名，value值为由方法名和id组成的key名集合 */
    // Concurrent, since notifyEvent and the check in bindEvent read them outside the lock.
    private Map<String, Set<String>> eventKeyMap = new ConcurrentHashMap<String, Set<String>>();

    /**
     * Records the DAO classes whose methods are already in eventKeyMap, so a repeated bindEvent
     * does no work.
     */
    private Set<Class> boundCacheDaos = ConcurrentHashMap.newKeySet();

    private VersionCacheManager versionCacheManager;

    /**
     * An event type with no bound methods is ignored; otherwise each bound key name gets one
     * version increment on its event-specific prefix.
     */
    public void notifyEvent(CacheEvent cacheEvent) {
        String eventType = cacheEvent.getTypeName();
        Set<String> keyNames = this.getEventKeyMap().get(eventType);
        if (keyNames != null) {
            for (String keyName : keyNames) {
                String keyPrefix = cacheEvent.genKeyPrefix(keyName);
                this.getVersionCacheManager().incVersion(keyPrefix);
            }
        }
    }

    // only bind once ;
    public void bindEvent(ObjectConfig objectConfig, Class cacheDaoClass) {
        // Checked again under the lock, so two threads binding the same class do not both scan it.
        if (!this.getBoundCacheDaos().contains(cacheDaoClass)) {
            synchronized (this) {
                if (!this.getBoundCacheDaos().contains(cacheDaoClass)) {
                    try {
                        doBindEvent(objectConfig, cacheDaoClass);
                    } catch (SecurityException e) {
                        throw new RuntimeException(e);
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    } catch (NoSuchMethodException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    /**
     * Example: in config "Blog", method getListByUser annotated with ids {"userId"} adds key name
     * "getListByUser_UserId" under both "BlogAdd" and "BlogDelete". The sets ignore duplicate key
     * names.
     */
    private void doBindEvent(ObjectConfig objectConfig, Class cacheDaoClass) throws ClassNotFoundException,
            SecurityException, NoSuchMethodException {
        Method[] methods = cacheDaoClass.getMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(Event.class)) {
                Event event = method.getAnnotation(Event.class);
                String[] events = event.events();
                for (String e : events) {
                    String name = this.getObjectName(objectConfig, event);
                    String[] ids = this.getIds(objectConfig, event);
                    String eventType = EventUtils.genEventType(name, e);
                    // The id array returned by getIds has already been capitalized by checkId.
                    String keyPrefix = method.getName() + "_" + StringUtils.join(ids, '_');
                    Set<String> keyNames = this.getEventKeyMap().get(eventType);
                    if (keyNames == null) {
                        keyNames = ConcurrentHashMap.newKeySet();
                        this.getEventKeyMap().put(eventType, keyNames);
                    }
                    keyNames.add(keyPrefix);
                }
            }
        }
        // The class is marked only after every method is registered. If a check throws, the class
        // stays unmarked and a later call scans it again.
        this.getBoundCacheDaos().add(cacheDaoClass);
    }

    private String[] getIds(ObjectConfig objectConfig, Event event) throws ClassNotFoundException,
            NoSuchMethodException {
        String[] ids;
        // With no ids given, the policy id property of the config is the single id.
        if (event.ids().length == 0) {
            ids = new String[] { objectConfig.getPolicyIdProperty() };
        } else {
            ids = event.ids();
        }
        this.checkId(objectConfig, ids);
        return ids;
    }

    private String getObjectName(ObjectConfig objectConfig, Event event) {
        String name;
        if (Object.class.equals(event.type())) {
            name = objectConfig.getName();
        } else {
            name = event.type().getSimpleName();
        }
        return name;
    }

    /**
     * Capitalizes each id in place and requires the configured domain class to expose a matching
     * public getter. A missing getter raises NoSuchMethodException, and a void getter fails the
     * Assert with IllegalArgumentException.
     */
    private void checkId(ObjectConfig objectConfig, String[] ids) throws ClassNotFoundException, NoSuchMethodException {
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].substring(0, 1).toUpperCase() + ids[i].substring(1);
            Class domainClass = Class.forName(objectConfig.getClassName());
            Method idGetter = domainClass.getMethod("get" + ids[i]);
            // id不能为Void类型
            Assert.isTrue(!idGetter.getReturnType().equals(void.class));
        }
    }

    public VersionCacheManager getVersionCacheManager() {
        return versionCacheManager;
    }

    public void setVersionCacheManager(VersionCacheManager versionCacheManager) {
        this.versionCacheManager = versionCacheManager;
    }

    private Map<String, Set<String>> getEventKeyMap() {
        return eventKeyMap;
    }

    private Set<Class> getBoundCacheDaos() {
        return boundCacheDaos;
    }

}
