/*
 * Wraps PrefsStore keys for two facts: a liked flag per baby id, and the id and time of the last
 * chat partner. The singleton instance and tracker share no state other than these preferences.
 */
package com.jm.joyme.im;

import com.jm.joyme.prefs.PrefsStore;

/**
 * Per-user chat facts kept in preferences: which babies were liked and whom the user chatted
 * with last.
 */
public final class ImStats {

    public static final ImStats instance = new ImStats();
    public static final Tracker tracker = new Tracker();

    private ImStats() {
    }

    public void markLiked(long babyId) {
        PrefsStore.putBoolean("jm_k_liked_" + babyId, true);
    }

    public boolean isLiked(long babyId) {
        // A baby never marked reads as false. The key is built exactly as in markLiked, so
        // changing the prefix in one method means changing it in both.
        return PrefsStore.getBoolean("jm_k_liked_" + babyId, false);
    }

    /** Remembers the last chat partner and when. */
    public static final class Tracker {
        private Tracker() {
        }

        public void setLastChat(long userId) {
            PrefsStore.putLong("jm_k_last_chat_id", userId);
            PrefsStore.putLong("jm_k_last_chat_time", System.currentTimeMillis());
        }

        /** 0 when none. */
        public long getLastChat() {
            return PrefsStore.getLong("jm_k_last_chat_id", 0);
        }
    }
}
