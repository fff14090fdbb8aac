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
    public static void a(int resId) {
        b(XUI.getContext().getString(resId));
    }

    /** Error toast. */
    public static void b(String text) {
        show(text);
    }

    /** Info toast. */
    public static void d(String text) {
        show(text);
    }

    /** Success toast. */
    public static void f(String text) {
        show(text);
    }

    /** Warning toast of a string resource. */
    public static void g(int resId) {
        a(resId);
    }

    private static void show(String text) {
        Context context = XUI.getContext();
        Runnable show = () -> {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(XToast.Config.k().gravity, 0, 0);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }
}
