/*
 * Keeps billing status in one MediatorLiveData, filled by a server request or by updateStatus,
 * which also saves it as JSON in preferences under a per-user key. fetchFromServer always runs
 * loadBillingStatus on the main thread, because observeForever and setValue require it.
 * getUserBillingStatus calls refreshIfNeeded first, so reading the status can start a fetch. That
 * happens when there is no value, an error, no data, or data carrying hasExtraFlag, the mark
 * getLocalCache puts on cached values.
 */
package com.jm.joyme.k.billing;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.jm.joyme.mypage.stats.UserPrivilege;
import com.jm.joyme.network.ApiRequest;
import com.jm.joyme.network.NetResult;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.utils.thread.ThreadUtils;

public class BillingStatusRepository {

    private final MediatorLiveData<NetResult<UserPrivilege>> billingStatus = new MediatorLiveData<>();

    BillingStatusRepository() {
    }

    private void loadBillingStatus() {
        final MutableLiveData<NetResult<UserPrivilege>> request = ApiRequest.request(ApiService.class, ApiService::getBillingStatus);
        // The observer removes itself once the result is complete; only successful results reach
        // billingStatus, so a failure keeps the previous value and is only reported.
        request.observeForever(new Observer<NetResult<UserPrivilege>>() {
            @Override
            public void onChanged(NetResult<UserPrivilege> result) {
                if (NetResult.isComplete(result)) {
                    request.removeObserver(this);
                }
                if (NetResult.isSuccess(result)) {
                    billingStatus.setValue(result);
                } else {
                    NetResult.reportError(result);
                }
            }
        });
    }

    private void saveLocalCache(UserPrivilege status) {
        // The user id in the key keeps the caches of different accounts apart.
        final String key = "jm_kubslc" + UserManager.getUserId();
        PrefsStore.putString(key, new Gson().toJson(status));
    }

    private void refreshIfNeeded() {
        // Without a user id no fetch starts; otherwise any missing, failed, empty or cache-marked
        // value triggers one.
        if (!TextUtils.isEmpty(UserManager.getUserId()) &&
                (billingStatus.getValue() == null
                        || billingStatus.getValue().getStatus() == NetResult.Status.ERROR
                        || billingStatus.getValue().getData() == null
                        || (billingStatus.getValue().getData().hasExtraFlag))) {
            fetchFromServer();
        }
    }

    public UserPrivilege getLocalCache() {
        // 我们在设置缓存数据的时候，添加了一下标志位
        final String key = "jm_kubslc" + UserManager.getUserId();
        // With nothing stored, "{}" parses to a UserPrivilege holding only default field values.
        final String cache = PrefsStore.getString(key, "{}");
        final UserPrivilege cachePrivilege = new Gson().fromJson(cache, UserPrivilege.class);
        // 把缓存设置为true
        cachePrivilege.hasExtraFlag = true;
        return cachePrivilege;
    }

    public LiveData<NetResult<UserPrivilege>> getUserBillingStatus() {
        // 自带刷新
        refreshIfNeeded();
        return billingStatus;
    }


    public void fetchFromServer() {
        Runnable task = () -> {loadBillingStatus();};

        // Runs inline on the main thread, otherwise posts there, since LiveData observation and
        // setValue are main-thread only.
        if (ThreadUtils.isMainThread()) {
            task.run();
        } else {
            ThreadUtils.runOnMainThread(task);
        }
    }

    public void updateStatus(UserPrivilege status) {
        // setValue requires the caller to be on the main thread.
        billingStatus.setValue(NetResult.success(status));
        saveLocalCache(status);
    }
}
