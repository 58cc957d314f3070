/*
 * Kotlin property delegate whose getValue and setValue ignore thisRef and property and use one int
 * key, answering defaultValue while the key is absent.
 */
package com.jm.joyme.utils.preference;

import android.content.SharedPreferences;

import kotlin.reflect.KProperty;

/** An int property delegate kept in a preference file under a fixed key. */
public final class PrefInt {
    private final String key;
    private final int defaultValue;
    private final SharedPreferences prefs;

    public PrefInt(String key, int defaultValue, SharedPreferences prefs) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.prefs = prefs;
    }

    public int getValue(Object thisRef, KProperty<?> property) {
        return prefs.getInt(key, defaultValue);
    }

    public void setValue(Object thisRef, KProperty<?> property, int value) {
        // apply() writes to disk in the background, but later getValue calls see the new value at
        // once.
        prefs.edit().putInt(key, value).apply();
    }
}
