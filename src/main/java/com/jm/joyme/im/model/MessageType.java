/*
 * Passed to ChatRecordDao.insertMessage with each message that ConversationStore stores. TEXT is
 * the only kind.
 */
package com.jm.joyme.im.model;

/** Kinds of locally stored messages. */
public enum MessageType {
    TEXT
}
