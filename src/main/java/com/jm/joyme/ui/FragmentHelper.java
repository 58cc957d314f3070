/*
 * Shows a dialog chosen by login state: a logged-in user gets ContentDialogs.showDialog with null
 * arguments, and anyone else gets nothing. A prefetch is started in both cases.
 */
package com.jm.joyme.ui;

import androidx.fragment.app.FragmentActivity;

import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.ui.popup.ContentDialogs;
import com.jm.joyme.ui.prefetch.PrefetchHelper;

public class FragmentHelper {

    private static void showPrimaryDialog(FragmentActivity fragmentActivity) {
        ContentDialogs.showDialog(fragmentActivity, null, null);
    }

    private static void showFallbackDialog(FragmentActivity fragmentActivity) {
        // No dialog is shown in this case.
    }

    public static void showAppropriateDialog(FragmentActivity fragmentActivity) {
        if (UserManager.isLoggedIn()) {
            showPrimaryDialog(fragmentActivity);
        } else {
            showFallbackDialog(fragmentActivity);
        }
        // PrefetchHelper takes a Kotlin function, so the lambda must return Unit.INSTANCE; the
        // prefetch result itself is ignored.
        PrefetchHelper.prefetch(result -> kotlin.Unit.INSTANCE);
    }
}
