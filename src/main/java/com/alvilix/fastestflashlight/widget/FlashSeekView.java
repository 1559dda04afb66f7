package com.alvilix.fastestflashlight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns vertical drags into steps: each move reports how many pixels the finger went up since
 * the last one (down is negative), with the touch action as the flag.
 */
public class FlashSeekView extends View {

    private OnSeekChangeListener listener;
    private float lastY;

    public FlashSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN && listener != null) {
            listener.onSeekDelta(this, event.getActionMasked(), (int) (lastY - event.getY()));
        }
        lastY = event.getY();
        return true;
    }

    public interface OnSeekChangeListener {
        void onSeekDelta(FlashSeekView v, int flag, int d);
    }
}
