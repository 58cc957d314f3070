/*
 * Shows the coin packs in a dialog; bindPrices also fills SettingsFragment's page. bindPrices
 * fetches the price list, draws one row per pack and wires each tap to pay(). pay() goes through
 * PurchaseHelper with consume set and tracks start and success with the source page, pack and baby
 * id. A successful payment also refreshes the prefetched goods.
 */
package com.jm.joyme.ui.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.ui.BaseActivity;
import com.jm.joyme.ui.prefetch.PrefetchHelper;
import com.jm.joyme.utils.LogUtils;
import com.joyme.chat.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The wallet: the coin packs from the server, each bought through Google Play on a tap. Arguments:
 * jm_k_from (the page it came from), attach_babyid and jm_prod_id (the pack to mark).
 */
public class WalletDialog extends DialogFragment {
    public static final String KEY_FROM = "jm_k_from";
    public static final String KEY_BABY_ID = "attach_babyid";
    public static final String KEY_PRODUCT_ID = "jm_prod_id";

    /**
     * The activity to show on. Only the two-argument constructor sets it, and only show() reads
     * it.
     */
    private FragmentActivity host;

    /**
     * This is the empty constructor the fragment manager uses to recreate the dialog; host stays
     * null then.
     */
    public WalletDialog() {
    }

    public WalletDialog(FragmentActivity activity, Bundle args) {
        host = activity;
        setArguments(args);
    }

    /**
     * A null price leaves jm_prod_id out of the arguments, so bindPrices marks no row as selected.
     */
    public static WalletDialog newInstance(String fromPage, String babyId, PriceList.Price price) {
        Bundle args = new Bundle();
        args.putString(KEY_FROM, fromPage);
        args.putString(KEY_BABY_ID, babyId);
        if (price != null) {
            args.putString(KEY_PRODUCT_ID, price.productId);
        }
        return new WalletDialog(null, args);
    }

    /** Opens the wallet on the activity with the given arguments. */
    public static void open(FragmentActivity activity, Bundle bundle) {
        new WalletDialog(activity, bundle).show();
    }

    /** Shows on the activity given to the constructor. */
    public void show() {
        // A null host or a finishing activity skips showing entirely.
        if (host != null && !host.isFinishing()) {
            show(host.getSupportFragmentManager(), "wallet_dialog");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meet_dialog_wallet, container, false);
        // dismissAllowingStateLoss lets the close tap work even after the activity's state has
        // been saved.
        view.findViewById(R.id.iv_wallet_close).setOnClickListener(v -> dismissAllowingStateLoss());
        bindPrices(requireActivity(), view.findViewById(R.id.wallet_price_list), getArguments());
        Analytics.logPageShow("jm_p_wallet_dlg");
        return view;
    }

    /**
     * Loads the coin packs into list, one row each (coins and price); a tap pays that pack. The
     * row of args' jm_prod_id is marked selected.
     */
    static void bindPrices(Activity activity, LinearLayout list, Bundle args) {
        // The arguments are read once, before the request. A null bundle leaves all three values
        // null, which pay() turns into "other" and no baby id.
        final String fromPage = args != null ? args.getString(KEY_FROM) : null;
        final String babyId = args != null ? args.getString(KEY_BABY_ID) : null;
        final String marked = args != null ? args.getString(KEY_PRODUCT_ID) : null;
        BaseActivity.enqueueWithCallback(ApiClient.create(ApiService.class).getPriceList(),
                new ResponseCallback<PriceList>() {
                    @Override
                    public void onSuccess(PriceList data) {
                        // A finishing activity, a null body or a null list returns early and
                        // leaves the existing rows untouched.
                        if (activity.isFinishing() || data == null || data.prices == null) {
                            return;
                        }
                        // Clearing first keeps a repeated bind on the same list from duplicating
                        // rows.
                        list.removeAllViews();
                        for (PriceList.Price price : data.prices) {
                            View row = LayoutInflater.from(activity).inflate(R.layout.item_wallet_price, list, false);
                            ((TextView) row.findViewById(R.id.tv_coins)).setText(
                                    activity.getString(R.string.vip_wallet_coins, price.coins));
                            ((TextView) row.findViewById(R.id.tv_price)).setText(price.price);
                            // Only an exact productId match is selected. With no marked id, or a
                            // null productId, the row stays unselected.
                            row.setSelected(price.productId != null && price.productId.equals(marked));
                            // Each lambda captures its own loop price, so a tap pays that row's
                            // pack.
                            row.setOnClickListener(v -> pay(activity, price, fromPage, babyId));
                            list.addView(row);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed fetch only logs. The list keeps whatever rows it had, which is
                        // none on a first load.
                        LogUtils.d("WalletDialog", "prices failed: " + t.getMessage());
                    }
                });
    }

    private static void pay(Activity activity, PriceList.Price price, String fromPage, String babyId) {
        // params is built once per tap and shared by both callbacks, so start and success events
        // carry the same values. A null source page becomes "other", and a null baby id is left
        // out.
        final Map<String, String> params = new HashMap<>();
        params.put(KEY_FROM, fromPage != null ? fromPage : "other");
        params.put(KEY_PRODUCT_ID, price.productId);
        if (babyId != null) {
            params.put(KEY_BABY_ID, babyId);
        }
        // consume is true, so a paid coin pack is consumed and can be bought again.
        PurchaseHelper.pay(activity, BillingClient.SkuType.INAPP, price.productId, true,
                new PurchaseHelper.PurchaseCallback() {
                    @Override
                    public void onPayStart() {
                        Analytics.trackPayStart("coin", params);
                    }

                    @Override
                    public void onSuccess() {
                        Analytics.trackPaySuccess("coin", params);
                        // Refreshes the goods at once, bypassing PrefetchHelper's freshness
                        // window. The result is ignored; the lambda returns Unit only to satisfy
                        // Function1.
                        PrefetchHelper.refresh(ok -> kotlin.Unit.INSTANCE);
                    }
                });
    }
}
