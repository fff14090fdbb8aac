package com.xuexiang.xui.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.xuexiang.xui.XUI;
import com.xuexiang.xui.widget.toast.XToast;

/**
 * Stand-in for XUI's toast helpers (error, info, success, warning): shows the text on the main
 * thread whichever thread asks.
 */
public final class XToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Error toast of a string resource. */
    public static void error(int resId) {
        error(XUI.getContext().getString(resId));
    }

    /** Error toast. */
    public static void error(String text) {
        show(text);
    }

    /** Info toast. */
    public static void info(String text) {
        show(text);
    }

    /** Success toast. */
    public static void success(String text) {
        show(text);
    }

    /** Warning toast of a string resource. */
    public static void warning(int resId) {
        error(resId);
    }

    /**
     * Every kind shows the same plain system toast, where XUI's error, info, success and warning
     * toasts differ in colour and icon.
     */
    private static void show(String text) {
        Context context = XUI.getContext();
        Runnable show = () -> {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(XToast.Config.get().gravity, 0, 0);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }
}
