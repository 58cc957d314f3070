/*
 * Carries the server's remaining call time in milliseconds, read through getRemainTime.
 */
package com.jm.joyme.network.model;

/** How long a time-limited call may still run, as the server counts it. */
public class ChatTime {
    /** Milliseconds. */
    public long remainTime;

    public long getRemainTime() {
        return remainTime;
    }
}
