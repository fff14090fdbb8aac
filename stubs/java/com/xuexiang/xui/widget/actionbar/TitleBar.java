package com.xuexiang.xui.widget.actionbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for XUI's title bar: a back text on the left and a title.
 */
public class TitleBar extends LinearLayout {
    private final TextView left;
    private final TextView title;

    /**
     * Only a code constructor exists, so unlike XUI's TitleBar this can't be inflated from layout
     * XML, which needs a (Context, AttributeSet) constructor.
     */
    public TitleBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        left = new TextView(context);
        left.setText("返回");
        left.setPadding(32, 24, 32, 24);
        title = new TextView(context);
        title.setTextSize(18);
        addView(left);
        addView(title);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    /** Immersive: keeps clear of the status bar. */
    public void setImmersive(boolean immersive) {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        setPadding(0, immersive && id != 0 ? getResources().getDimensionPixelSize(id) : 0, 0, 0);
    }

    /** Sets the title. */
    public void setTitle(String text) {
        title.setText(text);
    }

    /** Hides the back text. */
    public void disableLeftView() {
        left.setVisibility(GONE);
    }
}
