/*
 * Keeps one process-wide LiveData of the VIP status, which refresh fills from the server and pages
 * observe. It holds null until the first successful refresh.
 */
package com.jm.joyme.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.network.model.VipStatus;
import com.jm.joyme.utils.LogUtils;

/** The user's VIP status from the server, shared by the pages that show it. */
public final class VipStatusManager {
    private static final VipStatusManager INSTANCE = new VipStatusManager();

    /**
     * Exposed only as read-only LiveData, so pages cannot set it.
     */
    private final MutableLiveData<VipStatus> vipStatus = new MutableLiveData<>();

    private VipStatusManager() {
    }

    public static VipStatusManager getInstance() {
        return INSTANCE;
    }

    public LiveData<VipStatus> getVipStatus() {
        return vipStatus;
    }

    /** Fetches the status; a failure keeps the last one. */
    public void refresh() {
        BaseActivity.enqueueWithCallback(ApiClient.create(ApiService.class).getVipStatus(),
                new ResponseCallback<VipStatus>() {
                    @Override
                    public void onSuccess(VipStatus data) {
                        // A null payload is ignored, so observers keep the previous status.
                        if (data != null) {
                            // setValue must run on the main thread, so this relies on the callback
                            // being delivered there.
                            vipStatus.setValue(data);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        LogUtils.d("VipStatusManager", "vip status failed: " + t.getMessage());
                    }
                });
    }
}
