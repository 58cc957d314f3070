/*
 * Gson-filled envelope in which only code 0 means success.
 */
package com.jm.joyme.network.bean;

/** An answer without data: only the envelope's code and message. */
public class BaseResultBean {
    public int code;
    public String msg;

    public boolean isSuccess() {
        return code == 0;
    }
}
