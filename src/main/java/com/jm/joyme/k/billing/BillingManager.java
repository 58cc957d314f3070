/*
 * Singleton access to one BillingStatusRepository, plus static slots for a stats view model, a
 * billing dialog and an enabled flag that callers set and read. The static initializer seeds
 * localCache from the repository's preference cache when the class loads. getLocalStatus reads the
 * newest value from the repository's LiveData, which may itself start a server fetch, and replaces
 * localCache only when that value is non-null. refreshStatus forwards straight to the repository's
 * fetch.
 */
package com.jm.joyme.k.billing;

import androidx.lifecycle.LiveData;

import com.jm.joyme.mypage.stats.StatsViewModel;
import com.jm.joyme.mypage.stats.UserPrivilege;
import com.jm.joyme.network.NetResult;
import com.jm.joyme.ui.billing.BillingDialog;

public final class BillingManager {

    public static final BillingManager INSTANCE = new BillingManager();
    public static BillingManager getInstance() {
        return INSTANCE;
    }

    private BillingManager() {
    }

    private static final BillingStatusRepository repository = new BillingStatusRepository();
    private static UserPrivilege localCache;
    private static StatsViewModel statsViewModel;
    private static BillingDialog billingDialog;

    private static boolean billingEnabled;
    static {
        // Seeded at class load, so getLocalStatus has a value before any server reply;
        // getLocalCache sets hasExtraFlag on it, which makes the repository refetch.
        localCache = repository.getLocalCache();
    }

    public final BillingStatusRepository getRepository() {
        return repository;
    }

    public final LiveData<NetResult<UserPrivilege>> getUserBillingStatus() {
        LiveData<NetResult<UserPrivilege>> userBillingStatus = repository.getUserBillingStatus();
        return userBillingStatus;
    }

    public final UserPrivilege getLocalStatus() {
        // getUserBillingStatus may start a server fetch as a side effect; a null result keeps the
        // previous localCache instead of clearing it.
        final UserPrivilege status = NetResult.latestData(getUserBillingStatus());
        if (status != null) {
            localCache = status;
        }
        return localCache;
    }

    public final StatsViewModel getStatsViewModel() {
        return statsViewModel;
    }


    public final BillingDialog getBillingDialog() {
        return billingDialog;
    }

    public final boolean isBillingEnabled() {
        return billingEnabled;
    }

    public final void refreshStatus() {
        repository.fetchFromServer();
    }

    public final void setBillingEnabled(boolean enabled) {
        billingEnabled = enabled;
    }

    public final void setStatsViewModel(StatsViewModel viewModel) {
        statsViewModel = viewModel;
    }

    public final void setBillingDialog(BillingDialog dialog) {
        billingDialog = dialog;
    }
}
