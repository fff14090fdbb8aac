/*
 * Exercises the main page's connect and disconnect path with Robolectric playing the host. VPN
 * consent is already granted, the package service answers null to every call, and binding
 * OpenVPNService yields the instance the test created. A listener records every VPN state name
 * into states, and tests check that list after waiting on the page's own texts. connect() replays
 * what Android would do after a tap: it launches the recorded LaunchVPN activity, then hands the
 * service start that carries a profile to OpenVPNService by hand.
 */
package com.galdaria.xinhuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galdaria.xinhuo.activity.MainActivity;
import com.galdaria.xinhuo.cache.CacheServer;
import com.galdaria.xinhuo.core.ConnectionStatus;
import com.galdaria.xinhuo.core.OpenVPNService;
import com.galdaria.xinhuo.core.VpnStatus;
import com.galdaria.xinhuo.fragment.proxy.ProxyFragment;
import com.galdaria.xinhuo.utils.MMKVUtils;
import com.github.abdularis.buttonprogress.DownloadButtonProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The main page, connect and disconnect through LaunchVPN, OpenVPNService and the
 * engine stand-in, and the checks before a connect.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so state updates can be appended from any thread while the test thread reads
     * the list.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();
    private final VpnStatus.StateListener recorder = new VpnStatus.StateListener() {
        @Override
        public void updateState(String state, String message, int resId, ConnectionStatus level, Intent intent) {
            states.add(state);
        }

        @Override
        public void setConnectedVPN(String uuid) {
        }
    };
    private ServiceController<OpenVPNService> service;
    private MainActivity activity;

    /** The host's part: the user's VPN consent, the package service and the bound VPN service. */
    @Before
    public void host() {
        // VpnService.prepare then returns null, which means consent is already given, so no
        // consent activity is started.
        ShadowVpnService.setPrepareResult(null);
        ShadowServiceManager.addBinderService("package", IPackageManager.class, (IPackageManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IPackageManager.class}, (proxy, method, args) -> null));
        service = Robolectric.buildService(OpenVPNService.class).create();
        // Binding the service's component returns the binder of the instance created above, so the
        // page and the test share one OpenVPNService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.get().onBind(new Intent(OpenVPNService.START_SERVICE)));
        VpnStatus.addStateListener(recorder);
    }

    @After
    public void restoreHost() throws Exception {
        // Removed after each test because VpnStatus keeps its listeners statically and would
        // otherwise keep recording into a finished test's list.
        VpnStatus.removeStateListener(recorder);
        Host.realApi();
    }

    private void openMainPage(int userId, String username, String password, String recentServer) throws Exception {
        Host.storeLogin(userId, username, password);
        Host.api("SyncServerRecent", String.valueOf(userId), recentServer);
        activity = Robolectric.setupActivity(MainActivity.class);
        Host.idleUntil(() -> true);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Wraps IOException in AssertionError so these calls fit inside BooleanSupplier lambdas.
     */
    private static String api(String... request) {
        try {
            return Host.api(request);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private DownloadButtonProgress button() {
        return activity.findViewById(R.id.btn_circular_Button_1);
    }

    /** Taps connect and plays the host's part until the engine runs. */
    private void connect() throws Exception {
        Host.click(button());
        // peek leaves the recorded start in place for Host.next to take.
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LaunchVPN.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
        Host.next(activity);
        Intent started;
        do { // the bind of the page's onResume is recorded too
            started = shadowOf(app).getNextStartedService();
        } while (!started.hasExtra(OpenVPNService.EXTRA_PROFILE));
        // Delivered by hand with flags 0 and start id 1, as the system would call onStartCommand.
        service.withIntent(started).startCommand(0, 1);
    }

    @Test
    public void mainPageConnectsAndDisconnects() throws Exception {
        openMainPage(1, "demo", "demo123", "12");
        assertTrue(text(R.id.tv_expire).contains("标准会员："));
        assertTrue(text(R.id.server_choice).contains("浙江宁波1"));
        assertEquals("欢迎使用星火加速，线路维护请关注公告", text(R.id.marquee));

        // A slow API server must not freeze the screen: its calls run off the main thread.
        Host.fakeApi(request -> {
            Thread.sleep(300);
            return Host.api(request.split("\t", -1));
        });
        // Reset here so the final check covers only the connect and the disconnect.
        Host.longestIdleMs = 0;
        connect();
        Host.idleUntil(() -> text(R.id.tv_state).equals("已连接"));
        assertEquals(DownloadButtonProgress.STATE_FINISHED, button().getCurrState());
        assertTrue(states.containsAll(List.of("WAIT", "AUTH", "ASSIGN_IP", "CONNECTED")));
        Host.idleUntil(() -> text(R.id.tv_bytecount).startsWith("↓"));
        // Waits until the server lists a session for user 1, then checks that the server reports
        // it online with 0.
        Host.idleUntil(() -> !api("GetHistorySessionForUserID", "1").isEmpty());
        String session = Host.api("GetHistorySessionForUserID", "1");
        assertEquals("0", Host.api("RefreshOnline", session));

        Host.click(button());
        Host.idleUntil(() -> text(R.id.tv_state).equals("已断开"));
        assertEquals(DownloadButtonProgress.STATE_IDLE, button().getCurrState());
        assertFalse(VpnStatus.isVPNActive());
        // After the disconnect, the server reports the same session as -1.
        Host.idleUntil(() -> api("RefreshOnline", session).equals("-1"));
        // No single looper pass took as long as one delayed request, so the API calls did not
        // block the main thread.
        assertTrue(Host.longestIdleMs + " ms", Host.longestIdleMs < 300);
    }

    @Test
    public void unreachableServerReconnectsThenGivesUp() throws Exception {
        openMainPage(1, "demo", "demo123", "21");
        // Allows at most one retry and is set before connect so the engine reads it; server 21 is
        // expected not to answer.
        MMKVUtils.put("mConnectRetryMax", "1");
        connect();
        Host.idleUntil(() -> text(R.id.tv_state).equals("已断开"));
        assertTrue(states.containsAll(List.of("TCP_CONNECT", "RECONNECTING", "EXITING", "DISCONNECTED")));
        assertFalse(states.contains("CONNECTED"));
        assertEquals(DownloadButtonProgress.STATE_IDLE, button().getCurrState());
    }

    @Test
    public void connectChecksRefuseWithTheirToasts() throws Exception {
        openMainPage(1, "demo", "demo123", "0");
        // With no server chosen, the click is refused with the noSelectedServer toast.
        CacheServer.id = 0;
        Host.click(button());
        assertEquals(app.getString(R.string.noSelectedServer), ShadowToast.getTextOfLatestToast());

        CacheServer.id = 12;
        // Two other sessions for user 1 on server 12 make the account count as connected
        // elsewhere; the finally block removes them so they don't affect the later checks.
        Host.api("UnRadiusConnect", "other-1", "1", "demo", "12", "localhost", "", "0");
        Host.api("UnRadiusConnect", "other-2", "1", "demo", "12", "localhost", "", "0");
        try {
            Host.click(button());
            Host.idleUntil(() -> "账号可能已在其它设备上连接".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Host.api("UnRadiusDisConnect", "other-1");
            Host.api("UnRadiusDisConnect", "other-2");
        }

        CacheServer.id = 99; // gone from the server list: its details don't parse
        Host.click(button());
        ProxyFragment page = (ProxyFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A failed connect must clear progressActive and put the button back to idle.
        Host.idleUntil(() -> !page.progressActive && button().getCurrState() == DownloadButtonProgress.STATE_IDLE);

        // Reopens the page as user 2; the expiry field and the click's toast then show the same
        // text, and no activity is started.
        openMainPage(2, "old", "old123", "12");
        assertEquals("账号已过期", text(R.id.tv_expire).trim());
        Host.click(button());
        Host.idleUntil(() -> "账号已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
