/*
 * Holds the latest connection state and byte totals in static fields and passes each update to
 * registered listeners. updateStateString and updateByteCount record the new values first and then
 * call every listener. A listener that reads isVPNActive or getLastCleanLogMessage therefore
 * already sees the update it is told about. A disconnect resets the baseline that byte differences
 * are measured from.
 */
package com.galdaria.xinhuo.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection's state and byte counts, passed on to whoever listens.
 */
public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    /**
     * Copy-on-write lists iterate over a snapshot, so a listener can add or remove listeners
     * during a callback without a ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastIn;
    private static long lastOut;

    public static void addStateListener(StateListener listener) {
        // addIfAbsent keeps a listener from being registered, and so notified, twice.
        stateListeners.addIfAbsent(listener);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.addIfAbsent(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static boolean isVPNActive() {
        // True for any level other than these two. The starting level is LEVEL_NOTCONNECTED, so
        // this is false until a state update arrives.
        return lastLevel != ConnectionStatus.LEVEL_AUTH_FAILED && lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static String getLastCleanLogMessage(Context context) {
        // State "CONNECTED" with message "" gives "CONNECTED", and with message "ok" it gives
        // "CONNECTED ok".
        return lastMessage.isEmpty() ? lastState : lastState + " " + lastMessage;
    }

    public static void logException(Exception e) {
        Log.e("VpnStatus", e.toString(), e);
    }

    public static void setConnectedVPN(String uuid) {
        for (StateListener listener : stateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }

    public static void updateStateString(String state, String message, ConnectionStatus level) {
        lastState = state;
        lastMessage = message;
        lastLevel = level;
        if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
            // Zeroing here makes the next differences start from zero: after a reset, in = 300
            // gives diffIn 300.
            lastIn = lastOut = 0;
        }
        for (StateListener listener : stateListeners) {
            // Listeners get 0 as the resource id and no intent.
            listener.updateState(state, message, 0, level, null);
        }
    }

    public static void updateByteCount(long in, long out) {
        // Differences from the previous call: lastIn 1000 and in 1500 give diffIn 500.
        long diffIn = in - lastIn;
        long diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }
}
