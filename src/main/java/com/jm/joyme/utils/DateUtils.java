/*
 * Formats a timestamp with a caller-given pattern, one formatter per call.
 */
package com.jm.joyme.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date formatting in the device's time zone. */
public final class DateUtils {
    private DateUtils() {
    }

    /** Formats epoch milliseconds with a SimpleDateFormat pattern. */
    public static String format(long timeMillis, String pattern) {
        // A new SimpleDateFormat each call, so no instance is shared between threads; Locale.US
        // fixes digits and month names whatever the device language is.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }
}
