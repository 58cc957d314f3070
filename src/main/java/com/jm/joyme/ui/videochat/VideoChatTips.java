/*
 * Offers the tip shown after a free call through a singleton Companion. isEnabled says whether the
 * tip applies, which is only for users who are not VIP. show builds an alert on the top activity;
 * its recharge button opens the current settings page with a source tag and the chat id, and close
 * just dismisses it. Both show methods return null when no activity is on top.
 */
package com.jm.joyme.ui.videochat;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.ui.SettingsPageLauncher;
import com.jm.joyme.utils.ActivityUtils;
import com.joyme.chat.R;

/**
 * The tip after a free call: the free time is over, recharge to call again. Non-VIP users get
 * it; "Recharge" opens the wallet.
 */
public final class VideoChatTips {
    public static final Companion Companion = new Companion();

    private VideoChatTips() {
    }

    public static final class Companion {
        private Companion() {
        }

        public boolean isEnabled() {
            // Read on every call, so a user who becomes VIP stops getting the tip.
            return !UserManager.isVip();
        }

        /** The tip for the free chat chatId. */
        public AlertDialog show(String chatId) {
            // Same as showFreeTipDialog.
            return showFreeTipDialog(chatId);
        }

        /** Shows on the top activity. */
        public AlertDialog showFreeTipDialog(String chatId) {
            Activity activity = ActivityUtils.getTopActivity();
            if (activity == null) {
                return null;
            }
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage(R.string.free_call_tip)
                    .setPositiveButton(R.string.call_result_recharge, (d, w) -> {
                        Bundle args = new Bundle();
                        // The source tag and the chat id tell the opened page where the recharge
                        // came from.
                        args.putString("jm_k_from", "jm_free_call_tip");
                        args.putString("chat_id", chatId);
                        SettingsPageLauncher.openCurrentPage(args);
                    })
                    .setNegativeButton(R.string.call_result_close, null)
                    .create();
            dialog.show();
            return dialog;
        }
    }
}
