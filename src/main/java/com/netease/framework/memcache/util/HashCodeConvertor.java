/*
 * Maps a string to its String.hashCode as an Integer and returns null for null.
 */
package com.netease.framework.memcache.util;

public final class HashCodeConvertor {
    public static Integer convert(String _hash) {
        return (_hash == null) ? null : Integer.valueOf(_hash.hashCode());
    }
}
