package com.galdaria.xinhuo;

import android.app.Application;

import com.tencent.mmkv.MMKV;
import com.xuexiang.xui.XUI;
import com.xuexiang.xutil.XUtil;

public class XinhuoApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        XUI.init(this);
        XUtil.init(this);
        MMKV.initialize(this);
    }
}
