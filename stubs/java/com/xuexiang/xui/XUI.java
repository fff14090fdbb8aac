package com.xuexiang.xui;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the XUI widget library's entry point (not served where this project builds):
 * keeps the application context its toasts use.
 */
public final class XUI {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Context getContext() {
        return app;
    }
}
