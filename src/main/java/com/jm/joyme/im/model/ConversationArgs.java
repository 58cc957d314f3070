/*
 * Builds a ConversationInfo either from an IM Conversation or from an explicit type, id and title.
 * On the local path, the caller sets the remaining fields afterwards.
 */
package com.jm.joyme.im.model;

import io.rong.imlib.model.Conversation;

/** A private conversation: one of the IM client's, or a local one. */
public class ConversationArgs extends ConversationInfo {

    /** Takes the IM conversation's title, unread count, pin, latest message and time. */
    public ConversationArgs(Conversation conversation) {
        super(conversation.getConversationType(), conversation.getTargetId(), conversation.getConversationTitle());
        setUnreadCount(conversation.getUnreadMessageCount());
        setTop(conversation.isTop());
        setLatestMessage(conversation.getLatestMessage());
        // The latest message's sent time becomes the list time, in the milliseconds
        // ConversationInfo expects.
        setTime(conversation.getSentTime());
    }

    public ConversationArgs(Conversation.ConversationType type, String targetId, String title) {
        super(type, targetId, title);
    }
}
