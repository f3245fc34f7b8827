/*
 * Event keyed by a single policy id rather than by an object's properties. The type name is fixed
 * in the constructor from the config name and the given event name. Every key prefix it builds
 * uses that one policy id.
 */
package com.netease.framework.dao.mc.event.impl;

import com.netease.framework.config.ObjectConfig;
import com.netease.framework.dao.mc.event.CacheEvent;
import com.netease.framework.memcache.util.CacheKeyGenerator;

public class UpdateObjectEvent implements CacheEvent {
    private Object policyId;
    private ObjectConfig objectConfig;
    private String typeName;

    public Object getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Object policyId) {
        this.policyId = policyId;
    }

    public ObjectConfig getObjectConfig() {
        return objectConfig;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public void setObjectConfig(ObjectConfig objectConfig) {
        this.objectConfig = objectConfig;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * The config must be non-null, since its name is read here to form the type name.
     */
    public UpdateObjectEvent(ObjectConfig objectConfig, String eventName, Object policyId) {
        this.setObjectConfig(objectConfig);
        String objectName = objectConfig.getName();
        this.setTypeName(EventUtils.genEventType(objectName, eventName));
        this.setPolicyId(policyId);
    }

    /**
     * Whatever ids the key name lists, a one-element array holding the policy id is passed.
     */
    public String genKeyPrefix(String keyName) {
        String objectName = this.getObjectConfig().getName();
        return CacheKeyGenerator.genBatchKeyPrefix(objectName, keyName, new Object[] { this.getPolicyId() });
    }
}
