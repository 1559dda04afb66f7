package com.alvilix.fastestflashlight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery that ignores flings, so it moves only as far as the finger drags it.
 */
public class NoFlingGallery extends Gallery {

    public NoFlingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public interface OnPickListener {
        void onGalleryPick(NoFlingGallery gallery, int position);
    }
}
