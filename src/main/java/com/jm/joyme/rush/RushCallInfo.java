/*
 * Holds one static, volatile failure reason shared across threads; the private constructor keeps
 * the class from being instantiated.
 */
package com.jm.joyme.rush;

/** State of the rush call (a call matched to whichever host answers first). */
public final class RushCallInfo {
    /** Why the last rush call failed, as the server said; logged with the 5003 failure. */
    public static volatile String lastFailReason;

    private RushCallInfo() {
    }
}
