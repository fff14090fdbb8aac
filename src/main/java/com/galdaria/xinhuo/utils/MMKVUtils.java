/*
 * Static helpers over the default MMKV instance; put picks the encode call from the value's
 * runtime type.
 */
package com.galdaria.xinhuo.utils;

import com.tencent.mmkv.MMKV;

/**
 * Settings kept across starts, in MMKV.
 */
public final class MMKVUtils {
    /** Gets a string. */
    public static String getString(String key, String defaultValue) {
        return MMKV.defaultMMKV().decodeString(key, defaultValue);
    }

    /** Gets an int. */
    public static int getInt(String key, int defaultValue) {
        return MMKV.defaultMMKV().decodeInt(key, defaultValue);
    }

    /** Puts a string, int or boolean. */
    public static boolean put(String key, Object value) {
        if (value instanceof Integer) {
            // Returns whatever encode returns.
            return MMKV.defaultMMKV().encode(key, (Integer) value);
        }
        if (value instanceof Boolean) {
            return MMKV.defaultMMKV().encode(key, (Boolean) value);
        }
        // Anything else is stored as text: 5L becomes "5" and null becomes "null".
        return MMKV.defaultMMKV().encode(key, String.valueOf(value));
    }
}
