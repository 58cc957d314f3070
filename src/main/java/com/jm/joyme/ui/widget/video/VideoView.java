/*
 * Drives one MediaPlayer per source onto a TextureView's surface. The player and the surface come
 * about independently: whichever arrives second attaches them, and destroying the texture detaches
 * them. The preparing, prepared and wantPlay flags let start() be called before preparation
 * finishes, and releasePlayer resets all three so any source can be set again. The first-frame
 * event is raised once per prepare, from either the rendering-start info or a texture update.
 */
package com.jm.joyme.ui.widget.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video with Android's MediaPlayer onto a TextureView. The source is given with
 * {@link #setVideoUri}; {@link #prepare()} loads it and {@link #start()} plays it as soon as it is
 * prepared. The listener hears of the first rendered frame, the end, errors and the video size.
 */
public class VideoView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "VideoView";

    /** Playback events. */
    public interface Listener {
        void onPrepared();

        /** The first frame is on screen. */
        void onFirstFrame();

        /** A video that does not loop played to its end. */
        void onPlayEnd();

        void onPlayError();

        void onVideoSizeChanged(int width, int height);
    }

    private final Context context;
    private final TextureView textureView;
    /**
     * FIT_XY leaves the texture untransformed; setScaleType turns null back into FIT_XY.
     */
    private ScaleType scaleType = ScaleType.FIT_XY;
    private Listener listener;

    private Uri uri;
    private boolean mute;
    private boolean looping;

    /**
     * Set from prepare() until releasePlayer; callbacks compare against it to tell the current
     * player.
     */
    private MediaPlayer player;
    /**
     * Made when the texture becomes available and released when it is destroyed or on release().
     */
    private Surface surface;
    /**
     * True between prepareAsync and the prepared callback; together with prepared it stops
     * prepare() from making a second player.
     */
    private boolean preparing;
    private boolean prepared;
    /** Playback was asked for and not paused since (it may still be preparing). */
    private boolean wantPlay;
    /**
     * Reset on each prepare, so each source reports its first frame once.
     */
    private boolean firstFrameSeen;
    /**
     * The last size reported by the player; applyScale needs both values above 0.
     */
    private int videoWidth;
    private int videoHeight;

    public VideoView(Context context, TextureView textureView) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.textureView = textureView;
        textureView.setSurfaceTextureListener(this);
        // An already-available texture gets no onSurfaceTextureAvailable call, so its surface is
        // made here.
        if (textureView.isAvailable()) {
            surface = new Surface(textureView.getSurfaceTexture());
        }
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType != null ? scaleType : ScaleType.FIT_XY;
        applyScale();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sets the source, dropping any earlier one. mute plays without sound; looping restarts the
     * video at its end instead of reporting onPlayEnd.
     */
    public void setVideoUri(Uri uri, boolean mute, boolean looping) {
        // Releasing first also clears wantPlay, so start() has to be called again for the new
        // source.
        releasePlayer();
        this.uri = uri;
        this.mute = mute;
        this.looping = looping;
    }

    /** Starts loading the source; does nothing while it is loading or loaded, or without one. */
    public void prepare() {
        if (uri == null || preparing || prepared) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        // Stored before the listeners are set so onPlayerPrepared can check that the player is
        // still the current one.
        player = mp;
        preparing = true;
        // A new source must report its own first frame.
        firstFrameSeen = false;
        try {
            mp.setDataSource(context, uri);
            mp.setLooping(looping);
            if (mute) {
                mp.setVolume(0f, 0f);
            }
            // Without a surface yet, onSurfaceTextureAvailable attaches one later.
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.setOnPreparedListener(this::onPlayerPrepared);
            mp.setOnInfoListener((p, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    onFrameShown();
                }
                // Returning false reports the info as not handled; it is only observed here.
                return false;
            });
            mp.setOnVideoSizeChangedListener((p, width, height) -> {
                videoWidth = width;
                videoHeight = height;
                applyScale();
                if (listener != null) {
                    listener.onVideoSizeChanged(width, height);
                }
            });
            // With looping on, MediaPlayer restarts instead of completing, so this fires only for
            // sources that do not loop; it clears wantPlay so isPlaying turns false.
            mp.setOnCompletionListener(p -> {
                wantPlay = false;
                if (listener != null) {
                    listener.onPlayEnd();
                }
            });
            mp.setOnErrorListener((p, what, extra) -> {
                Log.w(TAG, "playback error " + what + "/" + extra + " for " + uri);
                onError();
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            // Returns at once; onPlayerPrepared or the error listener follows.
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + uri, e);
            // setDataSource and the other calls can throw; the player is released and the listener
            // told, as for a playback error.
            onError();
        }
    }

    private void onPlayerPrepared(MediaPlayer mp) {
        // Ignores a prepared callback from a player that is no longer current.
        if (mp != player) {
            return;
        }
        preparing = false;
        prepared = true;
        if (listener != null) {
            listener.onPrepared();
        }
        // Playback starts only if start() came before preparation ended; prepare() alone leaves
        // the player ready and paused.
        if (wantPlay) {
            mp.start();
        }
    }

    private void onError() {
        // The player is released before the listener hears of the error; the uri is kept, so the
        // listener may call start() to try again.
        releasePlayer();
        if (listener != null) {
            listener.onPlayError();
        }
    }

    private void onFrameShown() {
        // Both the rendering-start info and texture updates lead here; only the first one per
        // prepare reaches the listener.
        if (!firstFrameSeen) {
            firstFrameSeen = true;
            if (listener != null) {
                listener.onFirstFrame();
            }
        }
    }

    /** Plays now if prepared, else as soon as it is (preparing it if nobody did). */
    public void start() {
        wantPlay = true;
        if (prepared) {
            // Avoids restarting a player that is already running.
            if (!player.isPlaying()) {
                player.start();
            }
        } else {
            // Without a uri prepare() does nothing; wantPlay stays true, but isPlaying is still
            // false since there is no player.
            prepare();
        }
    }

    public void pause() {
        wantPlay = false;
        // Before preparation this only clears wantPlay, which keeps onPlayerPrepared from
        // starting.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** True from start() until pause(), the end or an error, including while still preparing. */
    public boolean isPlaying() {
        // Needs a player, so it is false with no source or after an error.
        return wantPlay && player != null;
    }

    /** Frees the player and the surface; the view can take a new source afterwards. */
    public void release() {
        releasePlayer();
        // Detaches only its own listener, leaving any other owner's listener in place.
        if (textureView.getSurfaceTextureListener() == this) {
            textureView.setSurfaceTextureListener(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (RuntimeException e) {
                Log.w(TAG, "release", e);
            }
        }
        // The flags are reset even if release threw.
        player = null;
        preparing = false;
        prepared = false;
        wantPlay = false;
    }

    /** CENTER_CROP: scales the stretched texture back so the video keeps its ratio and covers the view. */
    private void applyScale() {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        if (scaleType != ScaleType.CENTER_CROP || videoWidth <= 0 || videoHeight <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            // A null transform shows the texture stretched to the view, the FIT_XY look.
            textureView.setTransform(null);
            return;
        }
        // Example: a 1080x1920 view and a 1920x1080 video give scale = max(0.5625, 1.778) = 1.778,
        // so x grows by 1920*1.778/1080 = 3.16 and y by 1080*1.778/1920 = 1.0 about the centre,
        // and the sides are cut off.
        float scale = Math.max(viewWidth / (float) videoWidth, viewHeight / (float) videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // A texture that comes back is attached to the existing player, which keeps its state.
        if (player != null) {
            player.setSurface(surface);
        }
        applyScale();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            // The player is detached before its surface is released; returning true lets the
            // TextureView release the SurfaceTexture itself.
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    /** A frame reached the texture: the first one after start counts as shown. */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        // Counts only frames drawn while prepared and wanted, so frames from a paused player are
        // not taken as the first frame.
        if (prepared && wantPlay) {
            onFrameShown();
        }
    }
}
