/*
 * Forwards a light status bar request to BaseActivity.
 */
package com.jm.joyme.ui;

import android.app.Activity;

/** Status bar appearance of a page. */
public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    /** Dark status bar icons when light is true; does nothing without an activity. */
    public static boolean setLightStatusBar(Activity activity, boolean light) {
        // A null activity returns false without calling BaseActivity; otherwise BaseActivity's
        // result is passed through.
        return activity != null && BaseActivity.setLightStatusBar(activity, light);
    }
}
