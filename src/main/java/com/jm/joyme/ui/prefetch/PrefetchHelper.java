/*
 * Keeps the store goods, joined with commas, and the currency in PrefsStore, together with the
 * time of the last successful fetch. prefetch() skips the network while that time is under an hour
 * old; refresh() always asks the server. Both report the outcome through a Kotlin Function1
 * callback.
 */
package com.jm.joyme.ui.prefetch;

import android.text.TextUtils;

import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.network.model.GoodsInfo;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.ui.BaseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fetches the store goods and currency ahead of the pay pages and keeps them in PrefsStore. The
 * callback gets true when fresh goods are kept (or recent ones already were), false on failure.
 */
public final class PrefetchHelper {
    /** Goods fetched less than this long ago are not fetched again by prefetch. */
    private static final long FRESH_MILLIS = 60 * 60 * 1000L;

    private PrefetchHelper() {
    }

    public static void prefetch(Function1<Boolean, Unit> callback) {
        long fetched = PrefsStore.getGoodsFetchTime();
        // A stored time of zero means never fetched. Example: a fetch 30 minutes ago gives
        // 1,800,000 ms, which is under 3,600,000, so the callback gets true and no request is
        // sent.
        if (fetched > 0 && System.currentTimeMillis() - fetched < FRESH_MILLIS) {
            callback.invoke(true);
            return;
        }
        refresh(callback);
    }

    /** Fetches now, whatever is kept (after a purchase the goods may change). */
    public static void refresh(Function1<Boolean, Unit> callback) {
        BaseActivity.enqueueWithCallback(ApiClient.create(ApiService.class).getGoods(),
                new ResponseCallback<GoodsInfo>() {
                    @Override
                    public void onSuccess(GoodsInfo data) {
                        // A null body reports false and stores nothing, so the old fetch time
                        // stays in place.
                        if (data == null) {
                            callback.invoke(false);
                            return;
                        }
                        // Null goods or a null currency keep their stored values, yet the fetch
                        // time below is still renewed.
                        if (data.goods != null) {
                            PrefsStore.setGoodsFilter(TextUtils.join(",", data.goods));
                        }
                        if (data.currency != null) {
                            PrefsStore.putString("k_gp_currency", data.currency);
                        }
                        PrefsStore.setGoodsFetchTime(System.currentTimeMillis());
                        callback.invoke(true);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failure stores nothing, so the next prefetch tries again.
                        callback.invoke(false);
                    }
                });
    }
}
