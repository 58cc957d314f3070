/*
 * Holds the rank list in LiveData and fetches it from the server through BaseActivity's request
 * queue.
 */
package com.jm.joyme.ui.rank;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.network.model.RankItem;
import com.jm.joyme.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/** The charm rank list from the server. A failed load leaves the list as it was. */
public class RankViewModel extends ViewModel {
    private final MutableLiveData<List<RankItem>> rankList = new MutableLiveData<>();
    /**
     * Guards against overlapping requests. It is set before the request and cleared in both
     * callbacks.
     */
    private boolean loading;

    public LiveData<List<RankItem>> getRankList() {
        return rankList;
    }

    /** Loads the list; without force only when there is none yet. One request at a time. */
    public void loadRankList(boolean force) {
        // Example: the first load with force false runs. Later non-forced calls return at once
        // once a list is held; a call made while a request is in flight returns even with force
        // true.
        if (loading || (!force && rankList.getValue() != null)) {
            return;
        }
        loading = true;
        BaseActivity.enqueueWithCallback(ApiClient.create(ApiService.class).getRankList(), new ResponseCallback<List<RankItem>>() {
            @Override
            public void onSuccess(List<RankItem> ranks) {
                loading = false;
                // A null body becomes an empty list. Observers then always get a non-null value,
                // and a later non-forced load is skipped.
                rankList.setValue(ranks != null ? ranks : new ArrayList<>());
            }

            @Override
            public void onError(Throwable error) {
                // The value stays as it was. A failed first load leaves it null, so a non-forced
                // retry can still run.
                loading = false;
            }
        });
    }
}
