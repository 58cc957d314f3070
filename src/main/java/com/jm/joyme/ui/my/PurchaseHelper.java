/*
 * Routes VIP subscriptions, one-time VIP products and coin packs into one pay() call on
 * BillingManager. The three differ only in sku type and in whether the paid purchase is consumed.
 * pay() fires the callback's Google Play selection and start hooks, then waits for the store's
 * answer. A matching purchased item is consumed or acknowledged before onSuccess runs. After a
 * failure no callback hook is called.
 */
package com.jm.joyme.ui.my;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.network.BillingManager;
import com.jm.joyme.network.model.VipInfo;
import com.jm.joyme.network.model.VipProduct;
import com.jm.joyme.utils.LogUtils;
import com.joyme.chat.R;

import java.util.List;

/**
 * Pays VIP products and coins through Google Play (the only pay type here). Success is reported
 * only for a purchase the store answers as purchased; any other answer toasts and ends.
 */
public final class PurchaseHelper {
    private static final String TAG = "paytrace";

    /** The steps of one payment. */
    public interface Callback {
        void onPayStart();

        void onSuccess();
    }

    /** A payment's callback; the pay type selection hooks are optional. */
    public abstract static class PurchaseCallback implements Callback {
        public void onPaytmSelected() {
        }

        public void onGooglePaySelected() {
        }

        @Override
        public void onPayStart() {
        }
    }

    private PurchaseHelper() {
    }

    /** A VIP subscription; vipInfo is the offer the page loaded (null when none). */
    public static void paySubscription(Activity activity, VipProduct product, VipInfo vipInfo,
                                       String fromPage, String babyId, PurchaseCallback callback) {
        // The discount is only logged; vipInfo plays no part in the payment itself.
        LogUtils.d(TAG, "subscription " + product.productId + " from " + fromPage + " baby " + babyId
                + (vipInfo != null ? " discount " + vipInfo.discountPercent : ""));
        // Subscriptions always pass consume false, so a paid subscription is acknowledged rather
        // than consumed.
        pay(activity, BillingClient.SkuType.SUBS, product.productId, false, callback);
    }

    /** A one-time VIP product; consume makes it buyable again once paid. */
    public static void payProduct(Activity activity, VipProduct product, String fromPage, String babyId,
                                  PurchaseCallback callback, boolean consume) {
        LogUtils.d(TAG, "product " + product.productId + " from " + fromPage + " baby " + babyId);
        pay(activity, BillingClient.SkuType.INAPP, product.productId, consume, callback);
    }

    /** Pays one sku: selects Google Play, starts, and reports success for a purchased answer. */
    public static void pay(Activity activity, String skuType, String sku, boolean consume, PurchaseCallback callback) {
        // A null or finishing activity, or a null sku, returns before any callback hook runs, so
        // the caller gets neither onPayStart nor a failure signal.
        if (activity == null || activity.isFinishing() || sku == null) {
            return;
        }
        // The selection hook always runs before onPayStart. WalletDialog tracks its pay-start
        // analytics in onPayStart.
        callback.onGooglePaySelected();
        callback.onPayStart();
        BillingManager.getInstance().purchase(activity, skuType, sku, (result, purchases) -> {
            // The lookup runs before the response code is checked. An OK code without this sku in
            // purchased state still counts as not paid.
            Purchase paid = findPurchased(purchases, sku);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || paid == null) {
                LogUtils.d(TAG, "not paid: " + result.getResponseCode() + " " + result.getDebugMessage());
                // A user cancel is only logged. Every other failing code, and an OK code with no
                // matching purchase, also shows a toast.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
                    Toast.makeText(MeetJoyMeApp.getContext(), R.string.vip_pay_unavailable, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Exactly one of consume or acknowledge runs before onSuccess. Coin packs pass consume
            // true, so the same sku can be bought again.
            if (consume) {
                BillingManager.getInstance().consume(paid);
            } else {
                BillingManager.getInstance().acknowledge(paid);
            }
            callback.onSuccess();
        });
    }

    /**
     * Returns the first purchase that is in PURCHASED state and whose sku list contains sku. A
     * null list, a pending purchase or another sku gives null.
     */
    private static Purchase findPurchased(List<Purchase> purchases, String sku) {
        if (purchases == null) {
            return null;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(sku)) {
                return purchase;
            }
        }
        return null;
    }
}
