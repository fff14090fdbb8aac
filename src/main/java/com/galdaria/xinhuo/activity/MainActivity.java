package com.galdaria.xinhuo.activity;

import android.os.Bundle;

import com.galdaria.xinhuo.fragment.proxy.LoginFragment;
import com.galdaria.xinhuo.fragment.proxy.ProxyFragment;
import com.galdaria.xinhuo.utils.MMKVUtils;
import com.xuexiang.xpage.base.XPageActivity;

/**
 * The launcher: the main page when a login is stored, else the sign-in page.
 */
public class MainActivity extends XPageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            openPage(MMKVUtils.getString("token", "").isEmpty() ? LoginFragment.class : ProxyFragment.class, null);
        }
    }
}
