/*
 * Test helpers that drive the Robolectric main looper, launch activities the app recorded, list a
 * window's texts and talk to the API server named by the property xinhuo.api. A request is one
 * line of tab-separated fields, and the answer is whatever the server writes before it closes the
 * socket. Calls to fakeApi and realApi must be paired, in try/finally or @After, so later tests
 * see the usual address again.
 */
package com.galdaria.xinhuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdaria.xinhuo.cache.CacheUser;
import com.galdaria.xinhuo.utils.TokenUtils;
import com.xuexiang.xpage.base.XPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the Android host does in the tests: runs the main thread, starts the activities the app
 * asks for, and reads the screen. The API server stand-in must be running (README).
 */
public final class Host {
    /**
     * Read once when the class loads, so realApi can restore it and api keeps reaching that server
     * while the property points at a fake one.
     */
    private static final String API = System.getProperty("xinhuo.api");
    private static ServerSocket fakeApi;
    /** The longest time the main thread took for one idle, in ms: how long the screen froze. */
    public static long longestIdleMs;

    /** How the test's own API server answers a request line. */
    public interface Answer {
        String to(String request) throws Exception;
    }

    /** Runs the main thread until the condition holds (20 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // The loop idles before it checks, so a condition that is already true still gets one
            // looper pass.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                // This pause gives other threads, such as socket calls, real time to post their
                // results before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A user's tap, a while after any earlier one (a quick second tap is dropped on purpose). */
    public static void click(View view) {
        // Advances the looper clock by 2 s and runs the delayed tasks due by then, so two clicks
        // in a row are 2 s apart for the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        idle();
    }

    private static void idle() {
        long start = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        // Records the wall-clock ms of this pass; the maximum only grows until a test sets it back
        // to 0.
        longestIdleMs = Math.max(longestIdleMs, System.currentTimeMillis() - start);
    }

    /** Asks the API server stand-in directly, as another client of the provider would. */
    public static String api(String... request) throws IOException {
        String[] address = API.split(":");
        try (Socket socket = new Socket(address[0], Integer.parseInt(address[1]))) {
            // For example, api("GetServerRecent", "2", "1") sends GetServerRecent, a tab, 2, a
            // tab, 1 and a newline.
            socket.getOutputStream().write((String.join("\t", request) + "\n").getBytes(StandardCharsets.UTF_8));
            // Reads to the end of the stream, so the result is everything the server wrote.
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Points the app at a server of the test's own, which answers each request line (one at a time). */
    public static void fakeApi(Answer answer) throws IOException {
        // Port 0 lets the system choose a free port, and the socket listens on the loopback
        // address only.
        ServerSocket server = fakeApi = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    String request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    // Closing the socket after the write marks the end of the answer for a reader
                    // that reads to the end of the stream.
                    socket.getOutputStream().write(answer.to(request).getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    // closed by realApi, or the app gave up on the request
                }
            }
        }).start();
        // From here on, requests addressed by xinhuo.api reach this server.
        System.setProperty("xinhuo.api", "127.0.0.1:" + server.getLocalPort());
    }

    /** Points the app at the API server stand-in again. */
    public static void realApi() throws IOException {
        System.setProperty("xinhuo.api", API);
        if (fakeApi != null) {
            fakeApi.close();
        }
    }

    /** Opens a page in the page container, as its intent does. */
    public static XPageActivity openPage(Class<?> page, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XPageActivity.class).putExtra("page", page.getName());
        // The extras from args are added to the same intent, and setup runs the activity through
        // create, start and resume.
        return Robolectric.buildActivity(XPageActivity.class, args == null ? intent : intent.putExtras(args)).setup().get();
    }

    /** Starts the activity that the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Takes the recorded start off the queue, so a second call sees the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts shown on the activity's screen, one line each. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Writes one line per TextView, buttons included: the class name, the text, and the
            // hint in parentheses only when the text is empty; for example, an empty EditText with
            // the hint Name gives "EditText: (Name)".
            sb.append(text.getClass().getSimpleName()).append(": ").append(text.getText())
                    .append(text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Stores a login the way a successful sign-in does. */
    public static void storeLogin(int userId, String username, String password) {
        CacheUser.userId = userId;
        CacheUser.username = username;
        CacheUser.password = password;
        // The token is a fixed value; checkToken stores nothing when the username is empty.
        TokenUtils.checkToken("test-token");
    }
}
