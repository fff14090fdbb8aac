package com.xuexiang.xui.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Stand-in for XUI's count-down button helper: disables the button and counts the seconds down
 * on it, then gives its text back and enables it.
 */
public class CountDownButtonHelper {
    private final TextView button;
    private final int seconds;
    private CharSequence text;
    private CountDownTimer timer;

    public CountDownButtonHelper(TextView button, int seconds) {
        this.button = button;
        this.seconds = seconds;
    }

    /** Starts the count-down. */
    public void start() {
        recycle();
        text = button.getText();
        button.setEnabled(false);
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                recycle();
            }
        }.start();
    }

    /** Stops the count-down and restores the button. */
    public void recycle() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
        button.setText(text);
        button.setEnabled(true);
    }
}
