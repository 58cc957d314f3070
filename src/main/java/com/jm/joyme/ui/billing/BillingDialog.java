/*
 * Shows the loading layout in a title-less dialog. The no-title feature is requested before
 * setContentView, as Android requires.
 */
package com.jm.joyme.ui.billing;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.joyme.chat.R;

/** A progress dialog shown while a billing request runs; k.billing.BillingManager keeps the one showing. */
public class BillingDialog extends Dialog {
    public BillingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.meet_dialog_loading);
    }
}
