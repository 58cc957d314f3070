/*
 * Hands call controllers the page's activity through a WeakReference, so callers of getActivity
 * must allow for null once it has been collected.
 */
package com.jm.joyme.ui.videochat.controller;

import android.app.Activity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/** What a call controller needs of the page's activity besides CallPage: held weakly. */
public class CallControllerContext {
    private final WeakReference<Activity> activityRef;

    public CallControllerContext(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** Null once the activity is gone. */
    public Activity getActivity() {
        return activityRef.get();
    }

    public void toast(int resId) {
        Activity activity = activityRef.get();
        // No toast is shown once the activity is collected or finishing; the toast itself is built
        // on the application context.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }
}
