/*
 * Lists the call modes the start-call request can carry; each constant holds the exact string
 * sent, read through getValue.
 */
package com.jm.joyme.ui.videochat;

/** How the caller wants the call to run; sent with the start-call request. */
public enum CallMode {
    NORMAL("normal");

    private final String value;

    CallMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
