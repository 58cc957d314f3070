/*
 * Extends the common envelope with call data and named failure codes. Each is-check compares only
 * code, so for code 2002 isPeerBusy is true while isSuccess is false. A code outside these five
 * matches none of the checks but still fails isSuccess.
 */
package com.jm.joyme.network.model;

/**
 * The answer to a start-call request. On success data carries the chat id, whether the peer is
 * ready (1) and her status; the failure codes tell why the call cannot start.
 */
public class CallResponse extends ApiResponse<CallResponse.Data> {
    public static final int CODE_PEER_OFFLINE = 2001;
    public static final int CODE_PEER_BUSY = 2002;
    public static final int CODE_BALANCE_NOT_ENOUGH = 2003;
    public static final int CODE_CALL_LIMITED = 2004;
    /** The chat is over (cancelled or ended) or unknown. */
    public static final int CODE_CALL_ENDED = 2005;

    public static class Data {
        public String chatId;
        /** 1 when the peer is ready to take the call. */
        public int ready;
        /** The peer's status, e.g. "online" or "offline". */
        public String status;
        /** Milliseconds the caller may talk, 0 when unknown. */
        public long remainTime;
    }

    public boolean isPeerOffline() {
        return code == CODE_PEER_OFFLINE;
    }

    public boolean isPeerBusy() {
        return code == CODE_PEER_BUSY;
    }

    public boolean isBalanceNotEnough() {
        return code == CODE_BALANCE_NOT_ENOUGH;
    }

    public boolean isCallLimited() {
        return code == CODE_CALL_LIMITED;
    }
}
