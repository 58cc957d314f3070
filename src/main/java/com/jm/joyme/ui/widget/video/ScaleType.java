package com.jm.joyme.ui.widget.video;

/** How {@link VideoView} fits the video into its TextureView. */
public enum ScaleType {
    /** Stretched to the view's bounds (TextureView's own behaviour). */
    FIT_XY,
    /** Scaled evenly to cover the view; the overflow is cut off. */
    CENTER_CROP
}
