/*
 * Follows every activity of the app through one set of lifecycle callbacks registered on the
 * Application. A list ordered by last create or resume gives the top activity, and a started
 * counter gives the foreground state. Until init is called the list stays empty and the counter 0.
 */
package com.jm.joyme.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's activities: which are alive, which one is on top and whether any is started
 * (the app is in the foreground). init(Application) is called once from MeetJoyMeApp.onCreate.
 */
public final class ActivityUtils {
    /**
     * Oldest first: the last entry is the most recently created or resumed activity.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    /**
     * Activities between onStart and onStop; above 0 means the app is in the foreground.
     */
    private static int startedCount;
    private static Application registeredApp;

    private ActivityUtils() {
    }

    public static synchronized void init(Application app) {
        // Calling init again with the same Application registers nothing more; a different
        // Application resets the state before registering.
        if (registeredApp == app) {
            return;
        }
        registeredApp = app;
        ACTIVITIES.clear();
        startedCount = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Removing first keeps each activity in the list once and moves it to the end.
                ACTIVITIES.remove(activity);
                ACTIVITIES.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // the resumed one moves to the top
                ACTIVITIES.remove(activity);
                ACTIVITIES.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at 0, so a stop whose start was not counted cannot take the count below
                // 0.
                startedCount = Math.max(0, startedCount - 1);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroyed activities leave the list, so it holds no dead references.
                ACTIVITIES.remove(activity);
            }
        });
    }

    /** True while at least one of the app's activities is started. */
    public static boolean isAppForeground() {
        return startedCount > 0;
    }

    /** The most recently created or resumed activity that is not finishing, or null. */
    public static Activity getTopActivity() {
        // Walks from the newest entry down: if the top activity is finishing, the one below is
        // returned.
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            Activity activity = ACTIVITIES.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }
}
