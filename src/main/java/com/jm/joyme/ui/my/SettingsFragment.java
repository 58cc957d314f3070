/*
 * Replaces WalletFragment's placeholder view with the settings layout. Its price list is filled by
 * WalletDialog.bindPrices using this fragment's arguments, and the fragment reports a recharge
 * page show.
 */
package com.jm.joyme.ui.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.ui.StatusBarHelper;
import com.joyme.chat.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The recharge page opened by SettingsPageLauncher: the coin packs as in WalletDialog, with the
 * launcher's bundle (jm_k_from, ...) as its arguments. Back leaves with the page's transition.
 */
public class SettingsFragment extends WalletFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // this.container is an inherited field, not the inflate parent passed in. It serves both
        // as the status bar target and as bindPrices' Activity.
        StatusBarHelper.setLightStatusBar(this.container, true);
        View view = inflater.inflate(R.layout.meet_settings_fragment, container, false);
        view.findViewById(R.id.back_icon).setOnClickListener(v -> presentDefault());
        // The arguments' jm_prod_id marks a row, and jm_k_from and attach_babyid go with each
        // payment that row starts.
        WalletDialog.bindPrices(this.container, view.findViewById(R.id.wallet_price_list), getArguments());
        Map<String, String> params = new HashMap<>();
        Bundle args = getArguments();
        // A missing bundle or jm_k_from reports "other", the same default that WalletDialog's
        // pay() uses.
        String from = args != null ? args.getString(WalletDialog.KEY_FROM) : null;
        params.put(WalletDialog.KEY_FROM, from != null ? from : "other");
        Analytics.reportPageShow("recharge", params);
        return view;
    }
}
