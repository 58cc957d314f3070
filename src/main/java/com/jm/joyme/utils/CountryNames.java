/*
 * Turns the server's country codes into English display names through java.util.Locale and into
 * flag drawables through a fixed table. Every lookup first trims and upper-cases the code, so case
 * and whitespace do not matter.
 */
package com.jm.joyme.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.jm.joyme.MeetJoyMeApp;
import com.joyme.chat.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Country codes as the server sends them (ISO 3166 alpha-2, e.g. "US") to English names and flag
 * drawables. Unknown codes get the default flag; a null or empty code gives an empty name.
 */
public final class CountryNames {
    /**
     * Only these eight codes have their own flag; every other code gets flag_default.
     */
    private static final Map<String, Integer> FLAGS = new HashMap<>();

    static {
        FLAGS.put("US", R.drawable.flag_us);
        FLAGS.put("PH", R.drawable.flag_ph);
        FLAGS.put("CO", R.drawable.flag_co);
        FLAGS.put("BR", R.drawable.flag_br);
        FLAGS.put("IN", R.drawable.flag_in);
        FLAGS.put("VN", R.drawable.flag_vn);
        FLAGS.put("RU", R.drawable.flag_ru);
        FLAGS.put("UA", R.drawable.flag_ua);
    }

    private CountryNames() {
    }

    private static String normalize(String code) {
        // Example: " us " becomes "US"; null becomes an empty string.
        return code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
    }

    /** "US" gives "United States"; a code Locale does not know is returned as it is. */
    public static String getCountryName(String code) {
        String c = normalize(code);
        if (TextUtils.isEmpty(c)) {
            return "";
        }
        // A Locale with an empty language and the code as its region, named in English whatever
        // the device language is.
        String name = new Locale("", c).getDisplayCountry(Locale.ENGLISH);
        return TextUtils.isEmpty(name) ? c : name;
    }

    public static String getName(String code) {
        // Alias of getCountryName.
        return getCountryName(code);
    }

    public static int getFlagRes(String code) {
        Integer res = FLAGS.get(normalize(code));
        // A code missing from FLAGS, empty included, falls back to flag_default.
        return res != null ? res : R.drawable.flag_default;
    }

    public static int getFlagResId(String code) {
        // Alias of getFlagRes.
        return getFlagRes(code);
    }

    /** With its intrinsic bounds, as TextView.setCompoundDrawables draws only within them. */
    public static Drawable getFlag(String code) {
        // Loaded through the application context, so no activity is needed.
        Drawable flag = ContextCompat.getDrawable(MeetJoyMeApp.getAppContext(), getFlagRes(code));
        flag.setBounds(0, 0, flag.getIntrinsicWidth(), flag.getIntrinsicHeight());
        return flag;
    }
}
