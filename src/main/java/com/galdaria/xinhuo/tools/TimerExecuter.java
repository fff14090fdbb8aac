/*
 * Runs at most one refresh timer per instance, guarded by the instance lock: start replaces any
 * running timer and stop cancels it.
 */
package com.galdaria.xinhuo.tools;

import com.galdaria.xinhuo.fragment.proxy.ProxyFragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the online session alive: calls the page's refreshOnlineStatus on a background timer.
 */
public class TimerExecuter {
    private static final long PERIOD_MS = 30_000;
    private Timer timer;

    /** Starts the periodic refresh. */
    public synchronized void start(ProxyFragment fragment) {
        // Cancelling first keeps two timers from calling the page when start runs twice.
        stop();
        // A daemon thread, so it does not keep the process alive; refreshOnlineStatus runs on this
        // thread, not the main thread.
        timer = new Timer("online-refresh", true);
        // The first call comes after 30 s and then every 30 s; a task that throws ends this timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                fragment.refreshOnlineStatus();
            }
        }, PERIOD_MS, PERIOD_MS);
    }

    /** Stops it. */
    public synchronized void stop() {
        if (timer != null) {
            // cancel stops future runs but lets a run already in progress finish.
            timer.cancel();
            timer = null;
        }
    }
}
