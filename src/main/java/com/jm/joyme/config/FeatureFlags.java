/*
 * Eager singleton: the private constructor leaves getInstance's object as the only instance; its
 * flag is a plain, non-volatile field.
 */
package com.jm.joyme.config;

/** Switches of the app's features, one process-wide instance. */
public class FeatureFlags {
    private static final FeatureFlags INSTANCE = new FeatureFlags();

    /** Shows the money text on the VIP cards. */
    public boolean showMoney = true;

    private FeatureFlags() {
    }

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }
}
