/*
 * Converts dp to pixels with the display density of a given context or of the application,
 * rounding to the nearest pixel, and reads the screen size from the display metrics. The several
 * dp methods all end in dp2px.
 */
package com.jm.joyme.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.jm.joyme.MeetJoyMeApp;

/** dp to pixel conversion and screen size, rounded to whole pixels. */
public final class DensityUtils {
    private DensityUtils() {
    }

    private static float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dp) {
        // Example: 10 dp at density 2.625 is 26.25, rounded to 26 px.
        return Math.round(dp * density(context));
    }

    public static int dpToPxWithContext(Context context, float dp) {
        // Alias of dp2px.
        return dp2px(context, dp);
    }

    /** dp in pixels, with the application's display metrics. */
    public static int dpToPx(float dp) {
        return dp2px(MeetJoyMeApp.getAppContext(), dp);
    }

    public static int dpToPxInt(int dp) {
        // Alias of dpToPx for int values.
        return dpToPx(dp);
    }

    public static int dp(int dp) {
        // Same as dpToPx.
        return dpToPx(dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width of the current display metrics, so it follows the orientation.
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
