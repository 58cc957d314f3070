/*
 * Every public tracking call ends in one private log method, which writes a debug line of kind,
 * name and optional parameter map under one tag. Many methods are aliases: logEvent, reportEvent
 * and trackEvent write the same "event" line, and the page and exposure variants differ only in
 * name. getUserType reads login and VIP state from UserManager to label events.
 */
package com.jm.joyme.analytics;

import android.util.Log;

import com.jm.joyme.network.user.UserManager;

import java.util.Map;

/**
 * STAND-IN for the analytics service: every event, page view and exposure is written to the log
 * (tag "Analytics") with its parameters.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    /**
     * A null map adds nothing to the line; otherwise a space and the map's toString follow, e.g.
     * "event jm_x {a=1}".
     */
    private static void log(String kind, String name, Map<String, ?> params) {
        Log.d(TAG, kind + " " + name + (params == null ? "" : " " + params));
    }

    /** The user kind events are split by: a guest, a VIP or a plain user. */
    public static String getUserType() {
        // Login is checked first, so a logged-out user is always "guest", whatever isVip would
        // answer.
        if (!UserManager.isLoggedIn()) {
            return "guest";
        }
        return UserManager.isVip() ? "vip" : "normal";
    }

    public static void logEvent(String event, Map<String, ?> params) {
        log("event", event, params);
    }

    /**
     * The only method that writes the "detail" kind.
     */
    public static void logDetailEvent(String event, Map<String, ?> params) {
        log("detail", event, params);
    }

    public static void reportEvent(String event, Map<String, ?> params) {
        log("event", event, params);
    }

    public static void trackEvent(String event, Map<String, ?> params) {
        log("event", event, params);
    }

    public static void trackClick(String page, Map<String, ?> params) {
        log("click", page, params);
    }

    public static void reportClick(String name, Map<String, ?> params) {
        log("click", name, params);
    }

    public static void logExposure(String name) {
        log("exposure", name, null);
    }

    public static void reportShow(String name) {
        log("exposure", name, null);
    }

    public static void logPageShow(String page) {
        log("page", page, null);
    }

    public static void onPageShow(String page) {
        log("page", page, null);
    }

    public static void trackPage(String page) {
        log("page", page, null);
    }

    public static void reportPageShow(String page, Map<String, ?> params) {
        log("page", page, params);
    }

    public static void trackPageWithParams(String page, Map<String, ?> params) {
        log("page", page, params);
    }

    /**
     * Pay start and pay success use separate kinds, so the two steps for one product can be told
     * apart in the log.
     */
    public static void trackPayStart(String product, Map<String, ?> params) {
        log("pay_start", product, params);
    }

    public static void trackPaySuccess(String product, Map<String, ?> params) {
        log("pay_success", product, params);
    }
}
