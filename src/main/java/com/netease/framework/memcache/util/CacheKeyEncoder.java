/*
 * Replaces every space in a key with an underscore; a null key throws.
 */
package com.netease.framework.memcache.util;

public class CacheKeyEncoder {
    public static String encode(String _key) {
        return _key.replace(' ', '_');
    }
}
