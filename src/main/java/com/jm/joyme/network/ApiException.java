/*
 * Carries the server's error code beside its message, so callers can branch on the code.
 */
package com.jm.joyme.network;

/** An answer whose envelope reports a failure: the server's code and message. */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
