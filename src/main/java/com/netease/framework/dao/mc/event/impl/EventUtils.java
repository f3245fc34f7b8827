/*
 * Builds an event type by plain concatenation, for example "Blog" and "Add" give "BlogAdd".
 */
package com.netease.framework.dao.mc.event.impl;

public class EventUtils {
    public static String genEventType(String objectName, String eventName) {
        return objectName + eventName;
    }
}
