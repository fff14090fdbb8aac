package com.xuexiang.xui.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Stand-in for XUI's keyboard helpers.
 */
public final class KeyboardUtils {
    /** Shows the soft keyboard on the activity's window. */
    public static void showSoftInputForce(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
