/*
 * Starts MainActivity through Robolectric, once without and once with a stored login, and checks
 * which fragment fills the activity's content root: the sign-in page without a login and the main
 * page with one.
 */
package com.galdaria.xinhuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdaria.xinhuo.activity.MainActivity;
import com.galdaria.xinhuo.fragment.proxy.LoginFragment;
import com.galdaria.xinhuo.fragment.proxy.ProxyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as on a tap on its launcher icon; prints the screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startShowsSignInPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A condition that is already true makes idleUntil run exactly one main-looper pass, which
        // lets the work posted during startup finish.
        Host.idleUntil(() -> true);
        System.out.println("== Screen at start\n" + Host.screen(activity));
        assertEquals(LoginFragment.class, activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
        assertTrue(Host.screen(activity).contains("登录"));
    }

    @Test
    public void startWithStoredLoginShowsMainPage() {
        // The login is stored before the activity is created, so startup reads a saved login.
        Host.storeLogin(1, "demo", "demo123");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Host.idleUntil(() -> true);
        assertEquals(ProxyFragment.class, activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
    }
}
