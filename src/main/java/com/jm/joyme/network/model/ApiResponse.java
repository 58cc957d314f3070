/*
 * Wraps each server reply in code, msg and data. isSuccess is true only for code 0, and the error
 * getters return the raw fields unchanged.
 */
package com.jm.joyme.network.model;

/**
 * The envelope of every server answer: code 0 is success, anything else carries the server's
 * message.
 */
public class ApiResponse<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return msg;
    }
}
