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
 * Event 9 is posted when a load brings the list.
 */
public final class LikeMeManager {

    private static final LikeMeManager INSTANCE = new LikeMeManager();

    private List<LikeMeUser> likeUsers;
    private int newCount;
    private boolean loading;

    private LikeMeManager() {
    }

    public static LikeMeManager getInstance() {
        return INSTANCE;
    }

    /** Null until the first successful load. */
    public synchronized List<LikeMeUser> getLikeUsers() {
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
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }
        ApiClient.create(ApiService.class).getLikeMeList().enqueue(new Callback<ApiResponse<List<LikeMeUser>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<LikeMeUser>>> call, Response<ApiResponse<List<LikeMeUser>>> response) {
                ApiResponse<List<LikeMeUser>> body = response.body();
                if (body == null || !body.isSuccess() || body.data == null) {
                    done();
                    return;
                }
                synchronized (LikeMeManager.this) {
                    likeUsers = new ArrayList<>(body.data);
                    int seen = PrefsStore.getInt2("jm_k_l_m_c", 0);
                    newCount = Math.max(0, likeUsers.size() - seen);
                }
                done();
                ConversationEvents.post(9);
            }

            @Override
            public void onFailure(Call<ApiResponse<List<LikeMeUser>>> call, Throwable t) {
                done();
            }
        });
    }

    private synchronized void done() {
        loading = false;
    }

    /** Forgets the cached likers (sign-out, tests). */
    public synchronized void clear() {
        likeUsers = null;
        newCount = 0;
    }
}
