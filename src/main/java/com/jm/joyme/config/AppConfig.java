/*
 * Process-wide holder, through getInstance, of switches set by the server or the build; the fields
 * are volatile so a value written on one thread is seen by readers on other threads.
 */
package com.jm.joyme.config;

/** Switches the server or build sets for the app. */
public class AppConfig {
    /** Whether the baby tab loads the charm rank list and shows its boost icon. */
    public volatile boolean charmRankEnabled = true;

    private static final AppConfig INSTANCE = new AppConfig();

    /** Whether the my page shows the "who follows me" count. */
    public volatile boolean showWhoSfMe = true;

    /** Whether the my page shows the visitors count. */
    public volatile boolean showVisitors = true;

    public static AppConfig getInstance() {
        return INSTANCE;
    }
}
