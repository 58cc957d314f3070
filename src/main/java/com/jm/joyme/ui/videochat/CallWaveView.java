/*
 * Draws a ring wave that spreads from the view's centre. startWave records a start time and posts
 * a frame runnable on the main looper; the runnable invalidates the view and reposts itself every
 * FRAME ms. onDraw works out each ring's radius and fade from the time since the start. stopWave,
 * also called when the view leaves the window, removes the pending frame, which ends the loop.
 */
package com.jm.joyme.ui.videochat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Rings spreading out from the centre while a call is ringing, redrawn about 30 times a second. */
public class CallWaveView extends View {
    private static final int RINGS = 3;
    private static final long PERIOD = 2000L;
    private static final long FRAME = 33L;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The runnable never checks waving itself, so it keeps reposting until stopWave removes it.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            handler.postDelayed(this, FRAME);
        }
    };
    private boolean waving;
    private long startTime;

    public CallWaveView(Context context) {
        this(context, null);
    }

    public CallWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.WHITE);
    }

    public void startWave() {
        // A second start would post a second frame loop and reset the phase, so a repeat call is
        // ignored.
        if (waving) {
            return;
        }
        waving = true;
        startTime = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    public void stopWave() {
        waving = false;
        handler.removeCallbacks(frame);
        // Redraws once so that onDraw, now seeing waving false, clears the rings.
        invalidate();
    }

    public boolean isWaving() {
        return waving;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopWave();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!waving) {
            return;
        }
        // phase runs from 0 up to just under 1 over each PERIOD; for example, 500 ms after the
        // start it is 0.25.
        float phase = ((SystemClock.uptimeMillis() - startTime) % PERIOD) / (float) PERIOD;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = Math.min(cx, cy);
        for (int i = 0; i < RINGS; i++) {
            // Rings are spaced a third of a period apart. At phase 0.25 they sit at 0.25, 0.583
            // and 0.917 of the max radius, with alpha about 191, 106 and 21, so each ring fades as
            // it grows.
            float f = (phase + i / (float) RINGS) % 1f;
            paint.setAlpha((int) (255 * (1f - f)));
            canvas.drawCircle(cx, cy, max * f, paint);
        }
    }
}
