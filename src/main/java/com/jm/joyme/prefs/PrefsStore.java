/*
 * Wraps one private SharedPreferences file behind static getters and setters, some by caller-given
 * key and some fixed to a named key with a default. Every call goes through getPrefs, which opens
 * the file from the current app context and reopens it whenever that context changes. Writes use
 * apply, so they are queued asynchronously rather than finished on return.
 */
package com.jm.joyme.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.jm.joyme.MeetJoyMeApp;

public class PrefsStore {

    /**
     * Shared handle read by every accessor; only getPrefs sets it, together with cachedFrom.
     */
    private static SharedPreferences cachedPrefs;
    /** The app the prefs were opened from; a new app (as each test makes) reopens them. */
    private static volatile Context cachedFrom;

    public static boolean hasKey(String k) {
        return getPrefs().contains(k);
    }

    public static long getBabyLastRefreshTime() {
        // Returns 0 when no refresh time has been stored yet.
        return getLong("jm_k_baby_last_refresh_time", 0);
    }

    public static boolean getBoolean(String k, boolean def) {
        return getPrefs().getBoolean(k, def);
    }

    public static long getGoodsFetchTime() {
        return getLong("jm_goods_fetch_time", 0);
    }

    public static String getGpCurrency() {
        return getString("k_gp_currency", "");
    }

    public static int getInt(String k, int def) {
        return getPrefs().getInt(k, def);
    }

    public static long getLong(String k, long defaultVal) {
        return getPrefs().getLong(k, defaultVal);
    }

    private static SharedPreferences getPrefs() {
        Context context = MeetJoyMeApp.getContext();
        // The unlocked check skips the lock once this context is cached; the repeat inside the
        // lock stops two threads that both saw a change from reopening twice.
        if (cachedFrom != context) {
            synchronized (PrefsStore.class) {
                if (cachedFrom != context) {
                    cachedPrefs = context.getSharedPreferences("jm_nm_pref_configs", Context.MODE_PRIVATE);
                    // Written after cachedPrefs, so a thread that reads this volatile context also
                    // sees the matching prefs.
                    cachedFrom = context;
                }
            }
        }
        return cachedPrefs;
    }

    public static String getString(String k, String def) {
        return getPrefs().getString(k, def);
    }

    public static void putBoolean(String k, boolean  v) {
        getPrefs().edit().putBoolean(k, v).apply();
    }

    public static void setGoodsFilter(String goodsFilter) {
        getPrefs().edit().putString("jm_gf_li", goodsFilter).apply();
    }

    public static void putInt(String k, int v) {
        getPrefs().edit().putInt(k, v).apply();
    }

    public static void putLong(String k, long v) {
        getPrefs().edit().putLong(k, v).apply();
    }

    public static void putString(String k, String v) {
        getPrefs().edit().putString(k, v).apply();
    }

    public static void setBabyLastRefreshTime(long time) {
        putLong("jm_k_baby_last_refresh_time", time);
    }

    public static void setGoodsFetchTime(long t) {
        putLong("jm_goods_fetch_time", t);
    }
}
