/*
 * Builds a centred, cancelable popup with a width ratio of 0.8 from the content layout. It fills
 * the title and message, shows the popup and logs a page-show event. A null activity or a
 * finishing one returns null, so callers must handle a null result.
 */
package com.jm.joyme.ui.popup;

import android.view.Gravity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.ui.dialog.DialogBuilder;
import com.joyme.chat.R;

/** The content popup: a title, a message and a close button. */
public final class ContentDialogs {
    private ContentDialogs() {
    }

    /** Null title or message keeps the layout's text; a finishing activity gets nothing. */
    public static DialogBuilder showDialog(FragmentActivity activity, CharSequence title, CharSequence message) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);
        builder.setLayout(R.layout.meet_dialog_content);
        builder.setWidthRatio(0.8f);
        builder.setGravity(Gravity.CENTER);
        builder.setCancelable(true);
        // The close button is the only registered click view, so the click listener dismisses
        // without checking which view was tapped.
        builder.addClickViewIds(R.id.btn_content_close);
        builder.setOnViewClickListener((holder, view, dialog) -> dialog.dismiss());
        DialogBuilder dialog = builder.build();
        // The texts are set after build(), so the views are looked up on the built dialog rather
        // than on the builder.
        if (title != null) {
            ((TextView) dialog.findViewById(R.id.tv_content_title)).setText(title);
        }
        if (message != null) {
            ((TextView) dialog.findViewById(R.id.tv_content_message)).setText(message);
        }
        dialog.show();
        // The event is logged only after show(), so an early null return logs nothing.
        Analytics.logPageShow("jm_p_content_dlg");
        return dialog;
    }
}
