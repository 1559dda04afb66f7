package com.alvilix.fastestflashlight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The screen light: a white panel whose progress (0 to max) is the wanted screen brightness,
 * shown as a grey bar at its right edge and reported as 0..1 on every change.
 */
public class ScreenLightView extends FlashSeekView {

    private final Paint paint = new Paint();
    private int max = 100;
    private int progress;
    private OnLightnessChangeListener lightnessListener;

    public ScreenLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.LTGRAY);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
        if (lightnessListener != null) {
            lightnessListener.onBrightnessChange(this.progress / (float) max);
        }
    }

    public void setOnLightnessChangeListener(OnLightnessChangeListener listener) {
        lightnessListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        float w = getWidth(), h = getHeight();
        canvas.drawRect(w - w / 40, h - h * progress / max, w, h, paint);
    }

    public interface OnLightnessChangeListener {
        void onBrightnessChange(float brightness);
    }
}
