package com.github.abdularis.buttonprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the round progress button: idle, indeterminate, determinate and finished states,
 * each drawn in its own colour with a word; a click goes to the listeners by state (idle,
 * cancel while in progress, finish).
 */
public class DownloadButtonProgress extends View implements View.OnClickListener {
    public static final int STATE_IDLE = 1;
    public static final int STATE_INDETERMINATE = 2;
    public static final int STATE_DETERMINATE = 3;
    public static final int STATE_FINISHED = 4;

    public interface OnClickListener {
        void onIdleButtonClick(View view);

        void onCancelButtonClick(View view);

        void onFinishButtonClick(View view);
    }

    public interface OnStateChangedListener {
        void onStateChanged(int state);
    }

    private static final int[] COLORS = {0, 0xff1e88e5, 0xfffb8c00, 0xfffb8c00, 0xff43a047};
    private static final String[] WORDS = {"", "连接", "取消", "取消", "断开"};
    private final List<OnClickListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_IDLE;
    private int progress;

    public DownloadButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public int getCurrState() {
        return state;
    }

    public void setIdle() {
        setState(STATE_IDLE);
    }

    public void setIndeterminate() {
        setState(STATE_INDETERMINATE);
    }

    public void setDeterminate() {
        setState(STATE_DETERMINATE);
    }

    public void setFinish() {
        setState(STATE_FINISHED);
    }

    public void setCurrentProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /** Adds a click listener. */
    public void addOnClickListener(OnClickListener listener) {
        listeners.add(listener);
    }

    /**
     * Only stores the state and redraws; no OnStateChangedListener is told of the change, unlike
     * the library, whose state listeners are called.
     */
    private void setState(int state) {
        this.state = state;
        invalidate();
    }

    @Override
    public void onClick(View view) {
        for (OnClickListener listener : listeners) {
            if (state == STATE_IDLE) {
                listener.onIdleButtonClick(this);
            } else if (state == STATE_FINISHED) {
                listener.onFinishButtonClick(this);
            } else {
                listener.onCancelButtonClick(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLORS[state]);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        if (state == STATE_DETERMINATE) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 10);
            RectF ring = new RectF(getWidth() / 2f - r * 0.9f, getHeight() / 2f - r * 0.9f,
                    getWidth() / 2f + r * 0.9f, getHeight() / 2f + r * 0.9f);
            canvas.drawArc(ring, -90, progress * 3.6f, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        // The state is shown as a word on the circle, where the library draws an icon for idle,
        // cancel and finish.
        canvas.drawText(WORDS[state], getWidth() / 2f, getHeight() / 2f + r / 9, paint);
    }
}
