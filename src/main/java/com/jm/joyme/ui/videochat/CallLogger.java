/*
 * Queues call analytics events. Each event carries the chat id, peer id, caller or callee role and
 * source page, read from the view model when the event is added rather than when it is written. A
 * lock on the queue keeps adds and flushes from different threads apart. flush copies and clears
 * under the lock, then writes outside it. The static methods skip the queue and write at once,
 * without a view model.
 */
package com.jm.joyme.ui.videochat;

import com.jm.joyme.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The call's analytics events. Each event carries the chat, the peer, the role and the source
 * page; events are kept until flush() writes them (the page flushes on every stop).
 */
public class CallLogger {
    private final VideoChatViewModel viewModel;
    /**
     * Each entry is {event name, params map}; flush casts the two back in that order.
     */
    private final List<Object[]> pending = new ArrayList<>();

    public CallLogger(VideoChatViewModel viewModel) {
        this.viewModel = viewModel;
    }

    private void add(String event, String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put("jm_k_chatid", viewModel.getChatId());
        params.put("jm_k_peerid", viewModel.getReportPeerId());
        params.put("jm_k_role", viewModel.isCaller() ? "caller" : "callee");
        params.put("jm_k_from", viewModel.getFromPage());
        // A null key adds no extra parameter, while a non-null key with a null value is still put.
        if (key != null) {
            params.put(key, value);
        }
        synchronized (pending) {
            pending.add(new Object[]{event, params});
        }
    }

    public void logIncoming() {
        // A null callType puts a null jm_k_type.
        add("jm_beingcall_show", "jm_k_type",
                viewModel.callType != null ? viewModel.callType.getValue() : null);
    }

    public void logConnected() {
        add("jm_call_connected", null, null);
    }

    public void logPeerReady() {
        add("jm_call_peer_ready", null, null);
    }

    public void logCallStarted(boolean peerOffline) {
        add("jm_call_started", "jm_k_offline", peerOffline);
    }

    public void logCallFailReason(String reason) {
        add("jm_call_fail", "jm_k_reason", reason);
    }

    public void logCallLimited() {
        // Shares the jm_call_fail event with logCallFailReason, with a fixed reason value.
        add("jm_call_fail", "jm_k_reason", "jm_call_limited");
    }

    public void logCallerAction(String action) {
        add("jm_caller_action", "jm_k_action", action);
    }

    public void logCalleeAction(String action) {
        add("jm_callee_action", "jm_k_action", action);
    }

    public void logEndReason(String reason) {
        add("jm_call_end", "jm_k_reason", reason);
    }

    /** Writes every kept event, oldest first. */
    @SuppressWarnings("unchecked")
    public void flush() {
        List<Object[]> events;
        synchronized (pending) {
            // Copying and clearing under the lock means an event added during the writes waits for
            // the next flush; it is neither lost nor written twice.
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (Object[] e : events) {
            Analytics.logEvent((String) e[0], (Map<String, Object>) e[1]);
        }
    }

    /** An incoming call that was not shown or not answered. */
    public static void logMissedCall(String chatId, long peerId, String reason) {
        Map<String, Object> params = new HashMap<>();
        params.put("jm_k_chatid", chatId);
        // peerId is passed in as a long and stored as a string.
        params.put("jm_k_peerid", String.valueOf(peerId));
        params.put("jm_k_reason", reason);
        Analytics.logEvent("jm_call_missed", params);
    }

    public static void logAutoAccept(boolean offline, String chatId, long peerId) {
        Map<String, Object> params = new HashMap<>();
        params.put("jm_k_chatid", chatId);
        params.put("jm_k_peerid", String.valueOf(peerId));
        params.put("jm_k_offline", offline);
        Analytics.logEvent("jm_call_auto_accept", params);
    }

    /**
     * extra is merged last, so any of its keys override jm_k_peerid and jm_k_prefrom.
     */
    public static void logEvent(String event, String peerId, String preFrom, Map<String, Object> extra) {
        Map<String, Object> params = new HashMap<>();
        params.put("jm_k_peerid", peerId);
        params.put("jm_k_prefrom", preFrom);
        if (extra != null) {
            params.putAll(extra);
        }
        Analytics.logEvent(event, params);
    }
}
