/*
 * Fixes the type to SYSTEM. ConversationStore reads it back from the stored type name, and
 * ConversationUtils leaves it out of the extras query.
 */
package com.jm.joyme.im.model;

import io.rong.imlib.model.Conversation;

/** A conversation from the app itself (type SYSTEM); it lives only in the local store. */
public class SystemConversation extends ConversationInfo {
    public SystemConversation(String targetId, String title) {
        super(Conversation.ConversationType.SYSTEM, targetId, title);
    }
}
