package com.xuexiang.xutil.app;

import android.content.Intent;

import com.xuexiang.xutil.XUtil;

/**
 * Stand-in for XUtil's activity helpers.
 */
public final class ActivityUtils {
    /** Starts an activity of this app. */
    public static void startActivity(Class<?> activity) {
        XUtil.getContext().startActivity(new Intent(XUtil.getContext(), activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
