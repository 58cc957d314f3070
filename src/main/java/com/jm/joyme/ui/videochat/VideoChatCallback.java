/*
 * Names the kinds of incoming call page, each with the string that getValue returns for the
 * payment page's arguments. VideoChatViewModel reads the constant from the launch intent's
 * k_vct_type extra; an outgoing call has none.
 */
package com.jm.joyme.ui.videochat;

/**
 * The kind of call the page shows to the callee; its value goes into the payment page's
 * arguments ("c_t").
 */
public enum VideoChatCallback {
    /** A real incoming call: accept goes to the server. */
    BEINGCALL("beingcall"),
    /** A call that invites the user to call the peer: accept starts an outgoing call. */
    CALLING_GUIDE("calling_guide"),
    /** A call that opens the payment page on accept. */
    BEINGCALL_SEDUCE("beingcall_seduce"),
    /** A short preview video of the peer, shown on accept without a server call. */
    CALL_FAKE_VIDEO("call_fake_video");

    private final String value;

    VideoChatCallback(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
