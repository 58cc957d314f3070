/*
 * Holds one system Ringtone for the default ringtone URI; the playing flag stops repeated play()
 * calls from restarting it, and the released flag keeps play() a no-op from then on.
 */
package com.jm.joyme.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

/**
 * Plays the device's ringtone in a loop while a call rings. After release() it plays nothing.
 */
public class RingtonePlayer {
    private Ringtone ringtone;
    private boolean playing;
    private boolean released;

    public RingtonePlayer(Context context) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = uri != null ? RingtoneManager.getRingtone(context.getApplicationContext(), uri) : null;
        // setLooping exists only from API 28, so on older devices the tone plays once and ends.
        if (ringtone != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ringtone.setLooping(true);
        }
    }

    public void play() {
        if (released || playing) {
            return;
        }
        if (ringtone != null) {
            ringtone.play();
        }
        // This is set even when no ringtone was found, so isPlaying() reports the requested state,
        // not whether any sound is playing.
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        if (ringtone != null) {
            ringtone.stop();
        }
        playing = false;
    }

    public void release() {
        stop();
        ringtone = null;
        released = true;
    }
}
