/*
 * Shows a like/dislike alert on the activity that ActivityUtils reports as top, and logs the
 * choice as a jm_chat_rate analytics event with the peer id. It returns the dialog so the caller
 * can hold or dismiss it. It returns null when no activity is on top; nothing is shown then, and
 * onDismiss never runs.
 */
package com.jm.joyme.ui.videochat;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.utils.ActivityUtils;
import com.joyme.chat.R;

import java.util.HashMap;
import java.util.Map;

/** After a long enough call: the user rates the chat with the peer (like or dislike). */
public final class ChatResultDialog {
    private ChatResultDialog() {
    }

    /** Shows on the top activity; onDismiss (may be null) runs when it closes. */
    public static AlertDialog show(String targetUserId, DialogInterface.OnDismissListener onDismiss) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.chat_result_title)
                .setPositiveButton(R.string.chat_result_like, (d, w) -> rate(targetUserId, "like"))
                .setNegativeButton(R.string.chat_result_dislike, (d, w) -> rate(targetUserId, "dislike"))
                .create();
        // Set on the dialog rather than on a button, so it also runs when the dialog closes
        // without a choice.
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        return dialog;
    }

    private static void rate(String targetUserId, String rating) {
        Map<String, Object> params = new HashMap<>();
        params.put("jm_k_peerid", targetUserId);
        params.put("jm_k_rating", rating);
        Analytics.logEvent("jm_chat_rate", params);
    }
}
