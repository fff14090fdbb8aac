package com.xuexiang.xui.widget.textview.supertextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for XUI's super text view: a row with a left text and a centre text.
 */
public class SuperTextView extends TextView {
    public interface OnSuperTextViewClickListener {
        void onClick(SuperTextView view);
    }

    private String left = "";
    private String center = "";

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the left text. */
    public SuperTextView setLeftString(String text) {
        left = text;
        setText(left + "    " + center);
        return this;
    }

    /** Sets the centre text. */
    public SuperTextView setCenterString(String text) {
        center = text;
        return setLeftString(left);
    }

    /** Sets the click listener. */
    public SuperTextView setOnSuperTextViewClickListener(OnSuperTextViewClickListener listener) {
        setOnClickListener(v -> listener.onClick(this));
        return this;
    }
}
