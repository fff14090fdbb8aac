package com.xuexiang.xui.widget.toast;

import android.view.Gravity;

/**
 * Stand-in for XUI's toast configuration: where the toasts of {@code XToastUtils} show.
 */
public final class XToast {
    public static final class Config {
        private static final Config INSTANCE = new Config();
        public int gravity = Gravity.BOTTOM;

        /** The shared configuration. */
        public static Config get() {
            return INSTANCE;
        }

        /** Resets to the default place. */
        public void reset() {
            gravity = Gravity.BOTTOM;
        }

        /** Sets where toasts show. */
        public Config setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }
    }
}
