package com.jm.joyme.network.model;

/** What the calling page shows behind the peer while it rings: a video, or still images. */
public class CallBackground {
    /** Empty when there is no video. */
    public String videoUrl;
    /** Comma-separated image URLs; the first non-empty one is shown. */
    public String imageUrls;
}
