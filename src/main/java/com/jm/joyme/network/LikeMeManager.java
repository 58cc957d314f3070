/*
 * Singleton cache of the likers. loadLikeUsers starts at most one request and records it in
 * loading. The answer is applied only if that same call is still the running one, so a clear() in
 * between discards it. Fields are guarded by the instance monitor, and the event is posted after
 * the lock is released.
 */
package com.jm.joyme.network;

import com.jm.joyme.im.event.ConversationEvents;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.network.model.ApiResponse;
import com.jm.joyme.network.model.LikeMeUser;
import com.jm.joyme.prefs.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The users who liked me, loaded from the server and kept here. The new count is how many more
 * there are than when the likes tab was last opened (the size stored under "jm_k_l_m_c").
 * Event 9 is posted when a load brings a non-empty list: the tabs take an empty one as not loaded
 * and would load again.
 */
public final class LikeMeManager {

    private static final LikeMeManager INSTANCE = new LikeMeManager();

    private List<LikeMeUser> likeUsers;
    private int newCount;
    /** The running load; null when none runs. */
    private Call<ApiResponse<List<LikeMeUser>>> loading;

    private LikeMeManager() {
    }

    public static LikeMeManager getInstance() {
        return INSTANCE;
    }

    /** Null until the first successful load. */
    public synchronized List<LikeMeUser> getLikeUsers() {
        // Returns a copy, so callers cannot change the cache or see it change under them.
        return likeUsers == null ? null : new ArrayList<>(likeUsers);
    }

    public synchronized int getNewCount() {
        return newCount;
    }

    public synchronized void setNewCount(int count) {
        newCount = count;
    }

    /** Loads the likers unless a load is running; failures leave the cached list. */
    public void loadLikeUsers() {
        Call<ApiResponse<List<LikeMeUser>>> call;
        synchronized (this) {
            if (loading != null) {
                return;
            }
            call = ApiClient.create(ApiService.class).getLikeMeList();
            // Recorded under the lock before enqueue, so a concurrent second call returns at the
            // check above.
            loading = call;
        }
        call.enqueue(new Callback<ApiResponse<List<LikeMeUser>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<LikeMeUser>>> call, Response<ApiResponse<List<LikeMeUser>>> response) {
                ApiResponse<List<LikeMeUser>> body = response.body();
                synchronized (LikeMeManager.this) {
                    // a load dropped by clear() brings nothing
                    if (!done(call) || body == null || !body.isSuccess() || body.data == null) {
                        return;
                    }
                    likeUsers = new ArrayList<>(body.data);
                    int seen = PrefsStore.getInt("jm_k_l_m_c", 0);
                    // With 12 likers and 9 stored, the count is 3. A list shorter than the stored
                    // size clamps to 0 rather than going negative.
                    newCount = Math.max(0, likeUsers.size() - seen);
                    if (likeUsers.isEmpty()) {
                        return;
                    }
                }
                // Posted outside the synchronized block, so subscribers run without holding the
                // manager's lock.
                ConversationEvents.post(9);
            }

            @Override
            public void onFailure(Call<ApiResponse<List<LikeMeUser>>> call, Throwable t) {
                done(call);
            }
        });
    }

    /** Ends the given load; false when it is no longer the running one. */
    private synchronized boolean done(Call<ApiResponse<List<LikeMeUser>>> call) {
        // Compared by identity: the callback of a cancelled or replaced call does not match, and
        // it changes nothing.
        if (loading != call) {
            return false;
        }
        loading = null;
        return true;
    }

    /**
     * Forgets the cached likers and drops a running load (sign-out, tests), so the next load
     * starts at once even when the dropped one never answers.
     */
    public synchronized void clear() {
        if (loading != null) {
            // After the cancel, Retrofit delivers onFailure, which finds loading no longer equal
            // to that call and returns.
            loading.cancel();
            loading = null;
        }
        likeUsers = null;
        newCount = 0;
    }
}
