package com.xuexiang.xutil;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the XUtil library's entry point (not served where this project builds): keeps
 * the application context its helpers use.
 */
public final class XUtil {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Context getContext() {
        return app;
    }
}
