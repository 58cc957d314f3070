/*
 * Plain mutable row of chat_record, filled by ChatRecordDao.read and written back by save;
 * targetId is the table's primary key.
 */
package com.jm.joyme.greendao;

/** A locally stored conversation (table chat_record). */
public class ChatRecord {
    public String targetId;
    /** Conversation.ConversationType name: PRIVATE or SYSTEM. */
    public String conversationType;
    public String title;
    public boolean top;
    public int unreadCount;
    /** Text of the latest message. */
    public String latestText;
    /** Time of the latest message, milliseconds. */
    public long time;
}
