/*
 * Keeps the locally stored conversation list on ChatRecordDao. getLocalConversations turns each
 * stored ChatRecord into a SystemConversation or a private ConversationArgs. sendText writes the
 * message row first, then updates or creates that conversation's record with the latest text, time
 * and unread count. Pin and removal go straight to the DAO by target id, with no in-memory state
 * kept between calls.
 */
package com.jm.joyme.im;

import com.jm.joyme.greendao.ChatRecord;
import com.jm.joyme.greendao.ChatRecordDao;
import com.jm.joyme.im.model.ConversationArgs;
import com.jm.joyme.im.model.ConversationInfo;
import com.jm.joyme.im.model.MessageType;
import com.jm.joyme.im.model.SystemConversation;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The local conversations (kept while logged out, merged with the IM list once logged in): their
 * messages, pin and removal, on ChatRecordDao.
 */
public final class ConversationStore {

    private ConversationStore() {
    }

    /** Pinned first, then newest first. */
    public static List<ConversationInfo> getLocalConversations() {
        List<ConversationInfo> list = new ArrayList<>();
        for (ChatRecord r : ChatRecordDao.queryAll()) {
            // The stored type is compared by enum name, so a record whose conversationType is
            // anything other than "SYSTEM", null included, is read back as a private conversation.
            ConversationInfo info = Conversation.ConversationType.SYSTEM.name().equals(r.conversationType)
                    ? new SystemConversation(r.targetId, r.title)
                    : new ConversationArgs(Conversation.ConversationType.PRIVATE, r.targetId, r.title);
            info.setTop(r.top);
            info.setUnreadCount(r.unreadCount);
            info.setTime(r.time);
            // Only the text is kept locally, so the latest message is rebuilt as a TextMessage. A
            // null text leaves the latest message null, which ConversationUtils.getText shows as
            // an empty string.
            if (r.latestText != null) {
                info.setLatestMessage(TextMessage.obtain(r.latestText));
            }
            list.add(info);
        }
        return list;
    }

    public static void setTop(String targetId, boolean top) {
        ChatRecordDao.setTop(targetId, top);
    }

    public static void remove(String targetId) {
        ChatRecordDao.delete(targetId);
    }

    /**
     * Stores a text in the conversation with targetId (created when missing) as its latest
     * message; a text not sent by me counts as unread.
     */
    public static void sendText(MessageType type, boolean isSend, String targetId, String text) {
        long now = System.currentTimeMillis();
        ChatRecordDao.insertMessage(targetId, type, text, isSend, now);
        // The message is inserted before the record lookup. A record created here is typed
        // PRIVATE, so a text to an unknown id never creates a system conversation.
        ChatRecord record = ChatRecordDao.query(targetId);
        if (record == null) {
            record = new ChatRecord();
            record.targetId = targetId;
            record.conversationType = Conversation.ConversationType.PRIVATE.name();
        }
        record.latestText = text;
        record.time = now;
        // Only received texts raise the count: three received texts on a record at 0 leave
        // unreadCount at 3. A sent text neither raises nor resets it.
        if (!isSend) {
            record.unreadCount += 1;
        }
        ChatRecordDao.save(record);
    }

    /** The conversation's local messages, oldest first. */
    public static List<Message> getMessages(String targetId) {
        return ChatRecordDao.queryMessages(targetId);
    }
}
