/*
 * Declares a plain View with no drawing or touch handling of its own, plus a listener interface
 * that reports a selected flash mode as an int.
 */
package com.alvilix.fastestflashlight.widget.cursors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The flash mode cursor on the main screen.
 */
public class CursorSelectView extends View {

    public CursorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnModeSelectListener {
        void onFlashModeSelected(int mode);
    }
}
