package com.xuexiang.xui.utils;

import android.view.View;

/**
 * Stand-in for XUI's view helpers.
 */
public final class ViewUtils {
    /** Enables or disables a view. */
    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }
}
