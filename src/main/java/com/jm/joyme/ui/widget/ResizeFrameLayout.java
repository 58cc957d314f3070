/*
 * Reports the soft keyboard as shown or hidden by comparing the frame's height before and after a
 * resize, with the width unchanged. The listener is optional; without one nothing is checked.
 */
package com.jm.joyme.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that tells when the soft keyboard shows or hides, seen as its height shrinking by more
 * than a quarter or growing back.
 */
public class ResizeFrameLayout extends FrameLayout {

    public interface OnSoftInputListener {
        void onSoftInputHidden();

        void onSoftInputShown();
    }

    private OnSoftInputListener listener;

    public ResizeFrameLayout(Context context) {
        super(context);
    }

    public ResizeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftInputListener(OnSoftInputListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first layout (old height 0) and any resize that also changed the width.
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        // Shrinking is measured against the old height, growing against the new one. Example: 2000
        // to 1200 px shrinks by 800, more than 500, so "shown"; 1200 back to 2000 grows by 800,
        // more than 500, so "hidden".
        if (oldh - h > oldh / 4) {
            listener.onSoftInputShown();
        } else if (h - oldh > h / 4) {
            listener.onSoftInputHidden();
        }
    }
}
