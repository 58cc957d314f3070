/*
 * Two independent volatile flags with plain setters and getters. Nothing links them, so a caller
 * that sets one must also clear it; both start false.
 */
package com.jm.joyme.im;

/**
 * The app-wide state of the video call: whether a call is connected (in chat) and whether a
 * call is waiting for the peer's answer. Other parts read it to keep out of a running call.
 */
public final class CallState {
    private static volatile boolean inChat;
    private static volatile boolean waiting;

    private CallState() {
    }

    public static void setInChat(boolean value) {
        inChat = value;
    }

    public static boolean isInChat() {
        return inChat;
    }

    public static void setWaiting(boolean value) {
        waiting = value;
    }

    public static boolean isWaiting() {
        return waiting;
    }
}
