/*
 * The base of the list's conversation entries. Type and target id are fixed at construction and
 * form the identity used by equals and hashCode. Title, unread count, pin, latest message and time
 * stay mutable, so IM data and local data can be written into the same object. Subclasses only
 * choose the type and where the values come from.
 */
package com.jm.joyme.im.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

/**
 * One conversation of the list, from the IM client or from the local store. Two entries are equal
 * when they have the same type and target id, so an IM entry matches its local one.
 */
public abstract class ConversationInfo {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private String title;
    private int unreadCount;
    private boolean top;
    private MessageContent latestMessage;
    /** Time of the latest message, milliseconds. */
    private long time;

    protected ConversationInfo(Conversation.ConversationType conversationType, String targetId, String title) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.title = title;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConversationInfo)) {
            return false;
        }
        ConversationInfo other = (ConversationInfo) o;
        // Title, counts and the other fields are ignored, so a stale copy and a fresh copy of one
        // conversation compare equal. A null target id equals only another null.
        return conversationType == other.conversationType
                && (targetId == null ? other.targetId == null : targetId.equals(other.targetId));
    }

    @Override
    public int hashCode() {
        // Built from exactly the fields equals compares, so equal entries hash alike. Null parts
        // count as 0.
        return 31 * (conversationType == null ? 0 : conversationType.hashCode())
                + (targetId == null ? 0 : targetId.hashCode());
    }
}
