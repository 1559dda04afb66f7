package com.alvilix.fastestflashlight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The on/off switch: a track with a knob at its left (off) or right (on) end. A click flips it
 * before the click listener runs, so the listener reads the new state.
 */
public class SwitchButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean on;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOn() {
        return on;
    }

    public void setChecked(boolean checked) {
        on = checked;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setChecked(!on);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        paint.setColor(on ? 0xFFFFC107 : 0xFF616161);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(on ? getWidth() - r : r, r, r * 0.8f, paint);
    }
}
