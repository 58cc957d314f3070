/*
 * Typed envelope for accepting a call. isBalanceNotEnough compares the envelope code with the
 * constant that CallResponse also uses.
 */
package com.jm.joyme.network.model;

/** The answer to accepting an incoming call; data carries the talk time the payer has left. */
public class AcceptResponse extends ApiResponse<AcceptResponse.Data> {

    public static class Data {
        /** Milliseconds, 0 when unknown. */
        public long remainTime;
    }

    public boolean isBalanceNotEnough() {
        return code == CallResponse.CODE_BALANCE_NOT_ENOUGH;
    }
}
