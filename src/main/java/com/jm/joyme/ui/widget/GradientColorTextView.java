/*
 * Paints a text view's glyphs with a horizontal LinearGradient only while it is selected and has a
 * width, and falls back to the normal text colour otherwise. Selection, size changes and new
 * gradient colours all call updateShader, which rebuilds the shader across the current width and
 * redraws.
 */
package com.jm.joyme.ui.widget;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose text is painted with a left-to-right gradient while it is selected (tab
 * titles, prices); unselected it paints in its plain text colour.
 */
public class GradientColorTextView extends AppCompatTextView {
    /** The plain colour painted while the gradient is off (the view unselected). */
    public void setSelectedColor(int color) {
        // Only sets the text colour; the gradient colours are unaffected.
        setTextColor(color);
    }

    /**
     * Default gradient ends, used until setGradientColors replaces them.
     */
    private int startColor = 0xFFFF9191;
    private int endColor = 0xFFFF3535;

    public GradientColorTextView(Context context) {
        super(context);
    }

    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        // Applies at once if the view is selected and laid out.
        updateShader();
    }

    public int[] getGradientColors() {
        // A new array on each call, so changing it does not affect the view.
        return new int[]{startColor, endColor};
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateShader();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the view's width, so it has to be rebuilt whenever the width changes.
        updateShader();
    }

    private void updateShader() {
        // Before layout the width is 0 and no shader is set; the first onSizeChanged applies it
        // later.
        if (isSelected() && getWidth() > 0) {
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP));
        } else {
            getPaint().setShader(null);
        }
        // Redraws so the shader change shows even when nothing else changed.
        invalidate();
    }
}
