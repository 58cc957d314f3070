/*
 * Opens VisitPage inside MEContainerJoyMeActivity with request code 1. The int stored under
 * visit_page_type picks the visitor list or the visit history, and that value is the only
 * difference between the two methods.
 */
package com.jm.joyme.ui;

import android.app.Activity;
import android.os.Bundle;

import com.jm.joyme.ui.guide.MEContainerJoyMeActivity;
import com.jm.joyme.ui.visit.VisitPage;

public class VisitPageLauncher {
    public static void openVisitorList(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("visit_page_type", VisitPage.TYPE_VISITORS);
        MEContainerJoyMeActivity.startForResult(
                activity, VisitPage.class,
                bundle, 1);
    }

    public static void openVisitHistory(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("visit_page_type", VisitPage.TYPE_VISIT_HISTORY);
        MEContainerJoyMeActivity.startForResult(
                activity, VisitPage.class,
                bundle, 1);
    }

}
