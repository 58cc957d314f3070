/*
 * Shows a good/poor alert on the top activity and logs the choice as a jm_call_evaluate analytics
 * event with the chat id. With no activity on top it shows nothing and returns null. Closing the
 * dialog without a button logs nothing.
 */
package com.jm.joyme.ui.videochat;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.utils.ActivityUtils;
import com.joyme.chat.R;

import java.util.HashMap;
import java.util.Map;

/** After a connected call: the user says how the call went (good or poor). */
public final class EvaluateDialog {
    private EvaluateDialog() {
    }

    /** Shows on the top activity. */
    public static AlertDialog show(String chatId) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.evaluate_title)
                .setPositiveButton(R.string.evaluate_good, (d, w) -> evaluate(chatId, "good"))
                .setNegativeButton(R.string.evaluate_poor, (d, w) -> evaluate(chatId, "poor"))
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * score is the fixed word of the button pressed, so only "good" or "poor" is ever logged.
     */
    private static void evaluate(String chatId, String score) {
        Map<String, Object> params = new HashMap<>();
        params.put("jm_k_chatid", chatId);
        params.put("jm_k_score", score);
        Analytics.logEvent("jm_call_evaluate", params);
    }
}
