/*
 * Four exits, each finishing the activity and then overriding its pending transition: two use the
 * platform's fade and slide animations, and two use the app's vip slide animations.
 */
package com.jm.joyme.utils;

import android.app.Activity;

import com.joyme.chat.R;

/** Leaves a page: finishes the activity with the named exit transition. */
public final class TransitionUtils {
    private TransitionUtils() {
    }

    public static void fade(Activity activity) {
        // The override has to follow finish() directly, or the exit falls back to the default
        // animation.
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void slideLeftToRight(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void slideRightToLeft(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.vip_slide_in_right, R.anim.vip_slide_out_left);
    }

    public static void slideBottomToTop(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.vip_slide_in_bottom, R.anim.vip_slide_out_top);
    }
}
