/*
 * Keeps at most one Invite: show overwrites it and dismiss clears it. Every method locks the
 * singleton, so all threads see the same current value.
 */
package com.jm.joyme.invite;

/** Keeps the one invite notice that may be showing at a time. */
public final class InviteManager {
    private static final InviteManager INSTANCE = new InviteManager();

    private Invite current;

    private InviteManager() {
    }

    public static InviteManager getInstance() {
        return INSTANCE;
    }

    /** Shows an invite, replacing any earlier one. */
    public synchronized void show(Invite invite) {
        // The earlier invite is dropped without being reported here.
        current = invite;
    }

    public synchronized boolean isShowing() {
        return current != null;
    }

    /** The invite showing, or null. */
    public synchronized Invite getCurrent() {
        return current;
    }

    public synchronized void dismiss() {
        current = null;
    }
}
