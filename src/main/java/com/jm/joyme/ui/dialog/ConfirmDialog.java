/*
 * Shows a fixed layout in an untitled dialog with a transparent window background, so only the
 * layout's own shape is visible. Its button passes the dialog to the listener, and the listener
 * decides whether to dismiss it.
 */
package com.jm.joyme.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.joyme.chat.R;

/** Tells the user the VIP subscription is active; its button hands the dialog to the listener. */
public class ConfirmDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm(ConfirmDialog dialog);
    }

    public ConfirmDialog(Activity activity, OnConfirmListener listener) {
        super(activity);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.meet_dialog_confirm);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(this);
            }
        });
    }
}
