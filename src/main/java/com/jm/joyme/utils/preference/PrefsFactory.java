/*
 * Opens a private preference file by name through the app context, so the same name always gives
 * the same file.
 */
package com.jm.joyme.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.jm.joyme.MeetJoyMeApp;

/** Opens the app's named preference files. */
public final class PrefsFactory {
    private PrefsFactory() {
    }

    public static SharedPreferences create(String name) {
        return MeetJoyMeApp.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
