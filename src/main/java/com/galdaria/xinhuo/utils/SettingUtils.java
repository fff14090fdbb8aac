/*
 * Keeps the terms agreement in MMKV as the int 1 or 0 under "agreeProtocol"; a missing key reads
 * as 0, which means not agreed.
 */
package com.galdaria.xinhuo.utils;

/**
 * Whether the user agreed to the service terms, remembered across starts.
 */
public final class SettingUtils {
    public static boolean isAgreeProtocol() {
        return MMKVUtils.getInt("agreeProtocol", 0) == 1;
    }

    public static void setAgreeProtocol(boolean agree) {
        MMKVUtils.put("agreeProtocol", agree ? 1 : 0);
    }
}
