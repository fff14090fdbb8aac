package com.xuexiang.xui.widget.textview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xuexiang.xui.widget.textview.marqueen.DisplayEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XUI's marquee text: scrolls its entries one after another, each passed through
 * the listener first.
 */
public class MarqueeTextView extends TextView {
    public interface OnMarqueeListener {
        DisplayEntity onStartMarquee(DisplayEntity info, int position);

        List<DisplayEntity> onMarqueeFinished(List<DisplayEntity> infoList);
    }

    private OnMarqueeListener listener;
    private List<DisplayEntity> entries = new ArrayList<>();
    private int position;
    private final Runnable next = this::showNext;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    /** Sets the listener. */
    public void setOnMarqueeListener(OnMarqueeListener listener) {
        this.listener = listener;
    }

    /** Starts showing the texts. */
    public void startSimpleRoll(List<String> texts) {
        entries = new ArrayList<>();
        for (String text : texts) {
            entries.add(new DisplayEntity(text));
        }
        if (listener != null) {
            entries = listener.onMarqueeFinished(entries);
        }
        position = 0;
        removeCallbacks(next);
        showNext();
    }

    private void showNext() {
        if (entries.isEmpty()) {
            return;
        }
        int index = position++ % entries.size();
        DisplayEntity entry = entries.get(index);
        setText(String.valueOf(listener != null ? listener.onStartMarquee(entry, index) : entry));
        if (entries.size() > 1) {
            postDelayed(next, 5000);
        }
    }
}
