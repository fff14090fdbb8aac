/*
 * Saves and clears the login kept in MMKV: checkToken copies the token into CacheUser and writes
 * it along with the cached username, password and uid, and clearToken removes exactly those four
 * keys.
 */
package com.galdaria.xinhuo.utils;

import com.galdaria.xinhuo.cache.CacheUser;
import com.tencent.mmkv.MMKV;

/**
 * The stored login: the token with the signed-in account, read back on the next start.
 */
public final class TokenUtils {
    private static final String[] KEYS = {"token", "username", "passwd", "uid"};

    /** Stores the token with the signed-in account; false when no account is signed in. */
    public static boolean checkToken(String token) {
        // Both values must be non-empty; on refusal nothing is written and CacheUser.token keeps
        // its value.
        if (token.isEmpty() || CacheUser.username.isEmpty()) {
            return false;
        }
        CacheUser.token = token;
        MMKVUtils.put("username", CacheUser.username);
        MMKVUtils.put("passwd", CacheUser.password);
        MMKVUtils.put("uid", CacheUser.userId);
        // The token is written last, and the result of its put is what the method returns.
        return MMKVUtils.put("token", token);
    }

    /** Clears the stored login. */
    public static void clearToken() {
        // Only the token is reset in memory; CacheUser's username, password and userId keep their
        // values.
        CacheUser.token = "";
        MMKV.defaultMMKV().removeValuesForKeys(KEYS);
    }
}
