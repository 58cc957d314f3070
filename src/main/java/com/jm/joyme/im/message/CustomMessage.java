/*
 * Passes its arguments to BaseCustomMessage and adds no state, so it is routed and printed the
 * same way.
 */
package com.jm.joyme.im.message;

/** A signalling message the app sends to a peer, e.g. the "3001" no-answer timeout of a call. */
public class CustomMessage extends BaseCustomMessage {
    public CustomMessage(String name, String subType, String body) {
        super(name, subType, body);
    }
}
