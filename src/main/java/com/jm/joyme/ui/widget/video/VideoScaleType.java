/*
 * Alias of ScaleType.CENTER_CROP: the same enum constant, so == comparisons match it.
 */
package com.jm.joyme.ui.widget.video;

/** The scale types under the name the feed pages use; the same values as {@link ScaleType}. */
public final class VideoScaleType {
    public static final ScaleType CENTER_CROP = ScaleType.CENTER_CROP;

    private VideoScaleType() {
    }
}
