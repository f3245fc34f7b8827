/*
 * Builds cache key strings by joining parts with underscores. A Keyable part contributes its toKey
 * text, an Object array is flattened element by element, and anything else uses its string form.
 * Keys for a single object combine the config's name, id property and numeric id, and only these
 * pass through CacheKeyEncoder.
 */
package com.netease.framework.memcache.util;

import com.netease.framework.config.ObjectConfig;
import com.netease.framework.memcache.Keyable;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 缓存key值生成器
 *
 * 在此说几个术语：
 * objectName -> 对象名 objectMethod -> 对象的方法
 *
 * 缓存key的格式为：objectName_idName_id，或objectName_methodName_arg0_arg1...
 *
 * 请参考 ObjectConfig
 *
 */
public final class CacheKeyGenerator {

    public static String genBatchKeyPrefix(String objectName, String methodName) {
        return joinObject(objectName, methodName);
    }

    public static String genBatchKeyPrefix(String objectName, String methodName, String[] idNames, Object[] ids) {
        String keyName = genKeyName(methodName, idNames);
        return genBatchKeyPrefix(objectName, keyName, ids);
    }

    public static String genKeyName(String methodName, String[] idNames) {
        return joinObject(methodName, idNames);
    }

    public static String[] getIdNames(String keyName) {
        String[] array = StringUtils.split(keyName, '_');

        // Drops the first segment as the method name, so "findBy_a_b" yields {"a","b"};
        // StringUtils.split skips empty tokens, so double underscores add no empty names.
        return (String[]) ArrayUtils.subarray(array, 1, array.length);
    }

    public static String genBatchKeyPrefix(String objectName, String keyName, Object[] ids) {
        return joinObject(objectName, keyName, ids);
    }

    public static String genKeyWithoutVersion(String objectName, String methodName, Object... args) {
        return joinObject(objectName, methodName, args);
    }

    /**
     * objectName is typed Object so that a Keyable can supply its own key text.
     */
    public static String genBatchKey(Object objectName, String keyName, long version, Object... args) {
        return joinObject(objectName, keyName, version, args);
    }

    public static String genBatchKey(String keyPrefix, long version, Object[] methodArguments) {
        return joinObject(keyPrefix, version, methodArguments);
    }

    private static String joinObject(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Keyable) {
                sb.append(((Keyable)values[i]).toKey());
            } else if (values[i] instanceof Object[]) {
                Object[] args = (Object[]) values[i];
                for (int j = 0; j < args.length; j++) {
                    if (args[j] instanceof Keyable) {
                        sb.append(((Keyable)args[j]).toKey());
                    } else {
                        // A null element appends the text "null".
                        sb.append(args[j]);
                    }

                    if (j != args.length - 1) {
                        sb.append("_");
                    }
                }
            } else {
                sb.append(values[i]);
            }

            sb.append("_");
        }

        // With no parts nothing was appended, so there is no trailing separator to strip, and the
        // substring below would fail on length -1.
        if (values.length == 0) {
            return sb.toString();
        }

        // Cuts the underscore added after the last part: ("user", "id", 5L) builds "user_id_5_"
        // and returns "user_id_5".
        return sb.substring(0, sb.length() - 1);
    }

    public static String genKeyFromId(long id, ObjectConfig config) {
        StringBuilder sb = new StringBuilder();
        sb.append(config.getName());
        sb.append("_");
        sb.append(config.getIdProperty());
        sb.append("_");
        sb.append(id);

        return CacheKeyEncoder.encode(sb.toString());
    }

    public static String genKeyFromObject(Object object, ObjectConfig config) {
        long id = config.getId(object);

        return genKeyFromId(id, config);
    }
}
