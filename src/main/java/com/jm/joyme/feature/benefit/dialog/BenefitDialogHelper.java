/*
 * Builds the new-user benefit dialog through DialogBuilder, shows it at once and logs its page
 * view with the caller's source. The OK button is the only registered click view, and its click
 * dismisses the dialog.
 */
package com.jm.joyme.feature.benefit.dialog;

import android.content.DialogInterface;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.ui.dialog.DialogBuilder;
import com.joyme.chat.R;

import java.util.HashMap;
import java.util.Map;

/** The new-user benefit dialog: what a new user gets, closed by its button. */
public final class BenefitDialogHelper {
    private BenefitDialogHelper() {
    }

    /** onDismiss may be null; from tags the page-show event. A finishing activity gets nothing. */
    public static DialogBuilder showDialog(FragmentActivity activity, DialogInterface.OnDismissListener onDismiss, String from) {
        // Returns null here, so callers must check the result before using it.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);
        builder.setLayout(R.layout.dialog_new_user_benefit);
        builder.setWidthRatio(0.8f);
        builder.setGravity(Gravity.CENTER);
        builder.setCancelable(true);
        builder.setOnDismissListener(onDismiss);
        // The click listener below fires only for the view ids added here.
        builder.addClickViewIds(R.id.btn_benefit_ok);
        builder.setOnViewClickListener((holder, view, dialog) -> dialog.dismiss());
        DialogBuilder dialog = builder.build();
        // The page-show event is sent only after show, so a dialog that never appears is never
        // counted; a null from still goes into the map as a null value.
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("jm_k_from", from);
        Analytics.reportPageShow("jm_p_new_user_benefit", params);
        return dialog;
    }
}
