/*
 * Draws a half-ellipse arc with a circular thumb and maps each touch to one of four stops by the
 * finger's height. onTouchEvent sets the progress and reports it to the listener, with start and
 * stop tracking calls around a gesture. onDraw places the thumb from the progress alone. Calling
 * setProgress from code redraws the view but does not notify the listener.
 */
package com.alvilix.fastestflashlight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An arc with four stops, progress 0 (top) to 3 (bottom), bulging to the left (mirror it with
 * scaleX="-1" for the right side). Dragging along it moves the progress to the stop nearest the
 * finger.
 */
public class SeekArc extends View {

    private static final int STOPS = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private OnSeekArcChangeListener listener;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onStartTrackingTouch(this);
        }
        // The height is split into four equal bands. For example, with height 400, y=250 gives
        // 250*4/400=2. Touches above or below the view give values outside 0..3, which the next
        // line clamps.
        int stop = (int) (event.getY() * STOPS / getHeight());
        setProgress(Math.max(0, Math.min(STOPS - 1, stop)));
        if (listener != null) {
            // This runs on every touch event, including the down event and moves that stay within
            // one stop, so the listener can receive the same progress repeatedly.
            listener.onProgressChanged(this, progress, true);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.onStopTrackingTouch(this);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), pad = h / (STOPS * 2);
        paint.setStrokeWidth(pad / 3);
        paint.setColor(0x80FFFFFF);
        // The oval is twice the view's width, centred on its right edge, so only its left half
        // lies inside the view. Sweeping 180 degrees from 90 (the bottom) draws that left half,
        // ending at the top.
        canvas.drawArc(pad, pad, 2 * w - pad, h - pad, 90, 180, false, paint);
        // The thumb sits on the arc at the height of the stop.
        float ry = h / 2 - pad, dy = (progress + 0.5f) * h / STOPS - h / 2;
        // The thumb's x follows the ellipse equation, with horizontal radius w-pad and vertical
        // radius ry. For h=400: pad=50 and ry=150. Progress 0 gives dy=-150, so the root is 0 and
        // x=w at the arc's top end. Progress 1 gives dy=-50, so the root is about 0.943. The
        // Math.max keeps the square root's argument from going negative.
        float x = w - (w - pad) * (float) Math.sqrt(Math.max(0, 1 - dy * dy / (ry * ry)));
        paint.setColor(0xFFFFC107);
        canvas.drawCircle(x, h / 2 + dy, pad / 2, paint);
    }

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }
}
