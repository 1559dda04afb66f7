/*
 * Draws a full-screen dimmed layer with six cards spinning around its centre. attach and detach
 * add the view to the activity's content frame and remove it again. start and stop run a
 * one-second, endlessly repeating 0 to 360 animation, whose updates set the angle and redraw.
 */
package com.alvilix.fastestflashlight.shuffle;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.view.View;

/**
 * The shuffle overlay: dims the activity's content and spins a ring of cards while an ad is
 * looked for.
 */
public class ShuffleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator spin = ValueAnimator.ofFloat(0, 360);
    private float angle;

    public ShuffleView(Context context) {
        super(context);
        spin.setDuration(1000);
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void attach(Activity activity) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this);
    }

    public void detach(Activity activity) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(this);
    }

    public void start() {
        spin.start();
    }

    public void stop() {
        spin.cancel();
    }

    /**
     * Showing means attached to a parent, whether or not the spin is running.
     */
    public boolean isShowing() {
        return getParent() != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xB0000000);
        // The ring radius is a quarter of the shorter side, e.g. 1080x1920 gives cx 540, cy 960
        // and r 270.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) / 2;
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < 6; i++) {
            paint.setColor(i % 2 == 0 ? 0xFFFFC107 : 0xFFFFFFFF);
            // Each card is r/3 wide and r/2 tall, centred r above the middle. The 60-degree turns
            // place six cards round the ring, with amber and white alternating.
            canvas.drawRect(cx - r / 6, cy - r - r / 4, cx + r / 6, cy - r + r / 4, paint);
            canvas.rotate(60, cx, cy);
        }
    }
}
