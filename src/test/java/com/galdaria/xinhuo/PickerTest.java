/*
 * Opens the app and server pickers from the main page, or opens their pages directly, and checks
 * the list rows, the selection and the refresh spinner. Each test starts logged in as user 1, with
 * that user's recent server synced to 0 at the API. The MainActivity controller is kept so the
 * test can pause and resume the page. Rows are read from the RecyclerView's laid-out children, so
 * the helpers see what is on screen rather than the adapter's data.
 */
package com.galdaria.xinhuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galdaria.xinhuo.activity.MainActivity;
import com.galdaria.xinhuo.cache.CacheServer;
import com.galdaria.xinhuo.fragment.proxy.ServerProvinceGroupFragment;
import com.galdaria.xinhuo.fragment.proxy.ServersCityGroupFragment;
import com.galdaria.xinhuo.fragment.proxy.ServersFragment;
import com.xuexiang.xpage.base.XPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The app and server pickers, opened from the main page as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private ActivityController<MainActivity> main;

    @Before
    public void openMainPage() throws Exception {
        Host.storeLogin(1, "demo", "demo123");
        // Syncing before the page is built gives every test the same starting recent server.
        Host.api("SyncServerRecent", "1", "0");
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Joins each row's tv_title with ';'; for example, rows A and B give "A;B;", and an empty list
     * gives an empty string.
     */
    private static String rows(XPageActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText()).append(';');
        }
        return sb.toString();
    }

    private static boolean refreshing(XPageActivity activity) {
        return ((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing();
    }

    private static void tapRow(XPageActivity activity, int row) {
        // The row index counts laid-out children, so it is the on-screen position.
        Host.click(((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(row));
    }

    @Test
    public void provinceThenCityServerIsSelectedAndShownOnMainPage() throws Exception {
        Host.click(main.get().findViewById(R.id.server_choice));
        XPageActivity picker = Host.next(main.get());
        // Province rows carry their server count in parentheses.
        assertEquals("浙江 (2);广东 (1);", rows(picker));
        tapRow(picker, 0);
        // The city list replaces the province list inside the same activity, whose title now shows
        // the label of the tapped province row.
        assertEquals("浙江 (2)", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("浙江杭州1;浙江宁波1;", rows(picker));
        tapRow(picker, 0);
        // Picking a city sets CacheServer.id, and the choice is reported to the API, which then
        // answers the recent-server query with 11.
        assertEquals(11, CacheServer.id);
        assertEquals("11", Host.api("GetServerRecent", "2", "1"));
        assertTrue(picker.isFinishing());
        // Pause and resume run the main page's onResume, which is where the server label is
        // expected to update.
        main.pause().resume();
        assertTrue(((TextView) main.get().findViewById(R.id.server_choice)).getText().toString().contains("浙江杭州1"));
    }

    @Test
    public void searchFiltersByTitleAndSelects() throws Exception {
        Host.click(main.get().findViewById(R.id.server_choice));
        XPageActivity picker = Host.next(main.get());
        Host.click(picker.findViewById(R.id.btn_search));
        EditText search = picker.findViewById(R.id.et_search);
        search.setText("宁波");
        // One looper pass lets the text change take effect.
        Host.idleUntil(() -> true);
        assertEquals("浙江宁波1;", rows(picker));
        search.setText("");
        Host.idleUntil(() -> true);
        // An empty query shows no rows, not the whole list.
        assertEquals("", rows(picker));
        search.setText("广");
        Host.idleUntil(() -> true);
        // This query leaves a single row, the one tapped here.
        tapRow(picker, 0);
        assertEquals(21, CacheServer.id);
        assertEquals("广东广州1", CacheServer.title);
    }

    @Test
    public void serversOfAProvinceByTitle() {
        Bundle args = new Bundle();
        args.putString("title", "浙江 (2)");
        // Opened directly, the server page finds its servers from the title argument alone.
        assertEquals("浙江杭州1;浙江宁波1;", rows(Host.openPage(ServersFragment.class, args)));
    }

    @Test
    public void serverListsStopTheirSpinnerOnBadAnswers() throws Exception {
        // A one-element array lets the lambda read whatever answer the test sets later; each
        // request gets the current value.
        String[] answer = {""};
        Host.fakeApi(request -> answer[0]);
        try {
            XPageActivity provinces = Host.openPage(ServerProvinceGroupFragment.class, null);
            // Even an empty answer must stop the spinner.
            assertFalse(refreshing(provinces));
            // A list whose item has only a label makes the page show the toast checked below and
            // stop refreshing.
            answer[0] = "[{\"label\": \"浙江 (2)\"}]";
            provinces = Host.openPage(ServerProvinceGroupFragment.class, null);
            assertFalse(refreshing(provinces));
            assertEquals("请求异常", ShadowToast.getTextOfLatestToast());
            Bundle args = new Bundle();
            args.putString("title", "浙江 (2)");
            XPageActivity cities = Host.openPage(ServersCityGroupFragment.class, args);
            assertFalse(refreshing(cities));
        } finally {
            // Restores the API address and closes the fake server even when an assertion fails.
            Host.realApi();
        }
    }

    @Test
    public void appTapTogglesItsSelection() throws Exception {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Main";
        mail.nonLocalizedLabel = "Mail";
        CacheServer.selectedAppNames.add("Mail"); // the label of another app, chosen before
        // Registers a single launcher app, so the picker lists exactly one row.
        shadowOf(main.get().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), mail);
        Host.click(main.get().findViewById(R.id.app_choice));
        XPageActivity picker = Host.next(main.get());
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        assertEquals(1, list.getChildCount());
        Host.click(list.getChildAt(0));
        // The first tap adds the package; the app's label was already in selectedAppNames and
        // stays there.
        assertTrue(CacheServer.selectedPackages.contains("com.example.mail"));
        assertTrue(CacheServer.selectedAppNames.contains("Mail"));
        Host.click(list.getChildAt(0));
        // The second tap removes the package again.
        assertFalse(CacheServer.selectedPackages.contains("com.example.mail"));
    }
}
