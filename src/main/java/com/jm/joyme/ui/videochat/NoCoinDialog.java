/*
 * Shows a dialog with the package price, when one is known, plus recharge and close controls.
 * Recharge dismisses the dialog, then opens the current settings page with a bundle naming the
 * source page, the peer and, when a price is given, its product id.
 */
package com.jm.joyme.ui.videochat;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.jm.joyme.ui.SettingsPageLauncher;
import com.jm.joyme.ui.my.PriceList;
import com.jm.joyme.ui.my.WalletDialog;
import com.joyme.chat.R;

/**
 * Tells the user the coins are not enough for the call; "Recharge" opens the wallet for the peer
 * (and the suggested package, when given).
 */
public class NoCoinDialog extends Dialog {
    private final PriceList.Price price;
    private final String fromPage;
    private final String peerId;

    public NoCoinDialog(Activity activity, PriceList.Price price, String fromPage, String peerId) {
        super(activity);
        this.price = price;
        this.fromPage = fromPage;
        this.peerId = peerId;
        setContentView(R.layout.dlg_no_coin);
        findViewById(R.id.tv_nocoin_recharge).setOnClickListener(v -> recharge());
        findViewById(R.id.imv_nocoin_close).setOnClickListener(v -> dismiss());
        // Without a price or price text, the price view keeps whatever the layout gives it.
        if (price != null && price.price != null) {
            ((TextView) findViewById(R.id.tv_nocoin_price)).setText(price.price);
        }
    }

    private void recharge() {
        // Dismissed before the page opens, so the dialog is not left showing.
        dismiss();
        Bundle args = new Bundle();
        args.putString(WalletDialog.KEY_FROM, fromPage);
        args.putString(WalletDialog.KEY_BABY_ID, peerId);
        if (price != null) {
            // productId is put even when it is null; only a missing price leaves the key out.
            args.putString(WalletDialog.KEY_PRODUCT_ID, price.productId);
        }
        SettingsPageLauncher.openCurrentPage(args);
    }
}
