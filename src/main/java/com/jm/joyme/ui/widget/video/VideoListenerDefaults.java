/*
 * Static no-op handlers for four of the VideoView.Listener callbacks, which an implementation can
 * call for the events it ignores. There is none for onFirstFrame, so every listener still writes
 * that one itself.
 */
package com.jm.joyme.ui.widget.video;

/**
 * The default reactions of a {@link VideoView.Listener}, for listeners that only care about some
 * events: none of these events needs anything done by default.
 */
public final class VideoListenerDefaults {
    /**
     * Holds only static methods; never instantiated.
     */
    private VideoListenerDefaults() {
    }

    public static void onPrepared(VideoView.Listener listener) {
        // nothing by default
    }

    public static void onPlayEnd(VideoView.Listener listener) {
        // nothing by default
    }

    public static void onPlayError(VideoView.Listener listener) {
        // nothing by default
    }

    public static void onVideoSizeChanged(VideoView.Listener listener, int width, int height) {
        // nothing by default
    }
}
