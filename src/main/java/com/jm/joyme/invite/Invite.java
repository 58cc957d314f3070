/*
 * Holds the chat and peer ids of one incoming call invite. report sends what became of an invite
 * as one analytics event carrying those ids and the action.
 */
package com.jm.joyme.invite;

import com.jm.joyme.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

/** A call invite from a peer, shown as an in-app notice until answered or dismissed. */
public class Invite {
    private final String chatId;
    private final String peerId;

    public Invite(String chatId, String peerId) {
        this.chatId = chatId;
        this.peerId = peerId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getPeerId() {
        return peerId;
    }

    /** Reports what became of an invite, e.g. "calling_reject" when the user calls someone else. */
    public static void report(String chatId, String peerId, String action) {
        // The same three keys are sent on every report. A null id is still put into the map.
        Map<String, Object> params = new HashMap<>();
        params.put("jm_k_chatid", chatId);
        params.put("jm_k_peerid", peerId);
        params.put("jm_k_action", action);
        Analytics.logEvent("jm_invite_result", params);
    }
}
