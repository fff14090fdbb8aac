/*
 * Drives the sign-in form of a freshly started MainActivity against the API server. A good login
 * fills CacheUser, saves the account and starts a new MainActivity on the main page. A wrong
 * password, an unreachable server and an empty field each stop before anything is stored.
 */
package com.galdaria.xinhuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import com.galdaria.xinhuo.activity.MainActivity;
import com.galdaria.xinhuo.cache.CacheUser;
import com.galdaria.xinhuo.fragment.proxy.ProxyFragment;
import com.galdaria.xinhuo.utils.MMKVUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-in page against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MainActivity activity;

    @Before
    public void openSignIn() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private void signIn(String username, String password) {
        ((EditText) activity.findViewById(R.id.et_username)).setText(username);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        // The assertions follow signIn directly, so a sign-in's results must be in place once the
        // tap's main-thread work has run.
        Host.click(activity.findViewById(R.id.btn_login));
    }

    @Test
    public void goodLoginStoresAccountAndOpensMainPage() throws Exception {
        signIn("demo", "demo123");
        // These are the values the server returns for the demo account, copied into CacheUser.
        assertEquals(1, CacheUser.userId);
        assertEquals("2099-12-31 23:59:59", CacheUser.expire);
        assertEquals("标准会员", CacheUser.userBusiness);
        assertEquals(-1, CacheUser.businessId);
        assertEquals("demo", MMKVUtils.getString("username", null));
        assertEquals(1, MMKVUtils.getInt("uid", 0));
        // The successful sign-in recorded the start of a new MainActivity, and launching it shows
        // the main page.
        MainActivity main = Host.next(activity);
        assertEquals(ProxyFragment.class, main.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
    }

    @Test
    public void refusedLoginsShowTheirToastsAndStoreNothing() {
        signIn("demo", "wrong");
        assertEquals("账号/密码错误", ShadowToast.getTextOfLatestToast());
        String api = System.getProperty("xinhuo.api");
        // Points requests at port 1 on the loopback address, where the connection is expected to
        // fail, to get the network-error toast.
        System.setProperty("xinhuo.api", "127.0.0.1:1");
        try {
            signIn("demo", "demo123");
        } finally {
            // Restored in finally so that later requests reach the usual server even if signIn
            // throws.
            System.setProperty("xinhuo.api", api);
        }
        assertEquals("请求网络/服务不可用", ShadowToast.getTextOfLatestToast());
        assertNull(MMKVUtils.getString("token", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefused() {
        signIn("", "demo123");
        assertNotNull(((EditText) activity.findViewById(R.id.et_username)).getError());
        // An empty field is refused by an error on the field rather than by a toast.
        assertNull(ShadowToast.getLatestToast());
        assertNull(MMKVUtils.getString("token", null));

        EditText username = activity.findViewById(R.id.et_username);
        username.requestFocus();
        // The field still takes input after the error: a KEYCODE_D key-down types d.
        username.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
        assertEquals("d", username.getText().toString());
    }
}
