/*
 * Opens one SQLite database through a lazily made helper and serves two tables: chat_record, one
 * row per conversation keyed by target_id, and chat_message, a message log tied to the same id.
 * save writes a whole conversation row and replaces any row with the same key, while setTop and
 * update change one. delete removes a conversation together with its messages, and queryMessages
 * turns stored rows back into IM text messages. Every public method goes through db(), which
 * remakes the helper if the application context changed.
 */
package com.jm.joyme.greendao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.im.model.MessageType;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the local conversations (chat_record) and their messages (chat_message). Every
 * value goes in as a parameter. Calls run on the caller's thread.
 */
public final class ChatRecordDao {

    /**
     * The result of update: onFailure when no record exists for the id, onSuccess with the record
     * as it was saved.
     */
    public interface Callback {
        void onFailure();

        void onSuccess(ChatRecord record);
    }

    private static final String DB_NAME = "jm_chat.db";
    /**
     * helper and helperContext change together inside the synchronized db(); the context kept is
     * the one the helper was built with.
     */
    private static DbHelper helper;
    private static Context helperContext;

    private ChatRecordDao() {
    }

    private static final class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Schema version 1; onCreate runs only when the database file does not exist yet.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // target_id is the primary key, so there is at most one record per conversation;
            // is_top stores the boolean as 0 or 1.
            db.execSQL("CREATE TABLE chat_record (target_id TEXT PRIMARY KEY, conversation_type TEXT,"
                    + " title TEXT, is_top INTEGER, unread_count INTEGER, latest_text TEXT, time INTEGER)");
            // Messages have no foreign key to chat_record; delete removes them by target_id
            // itself.
            db.execSQL("CREATE TABLE chat_message (id INTEGER PRIMARY KEY AUTOINCREMENT, target_id TEXT,"
                    + " type TEXT, content TEXT, is_send INTEGER, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** One helper per application context (a new application gets its own database). */
    private static synchronized SQLiteDatabase db() {
        Context context = MeetJoyMeApp.getAppContext();
        if (helper == null || helperContext != context) {
            helper = new DbHelper(context);
            helperContext = context;
        }
        // getWritableDatabase opens or creates the file on the first call and returns the cached
        // database after that.
        return helper.getWritableDatabase();
    }

    /** Pinned first, then newest first. */
    public static List<ChatRecord> queryAll() {
        List<ChatRecord> list = new ArrayList<>();
        // The column order must match read(), which reads by position 0 to 6.
        try (Cursor c = db().rawQuery("SELECT target_id, conversation_type, title, is_top, unread_count,"
                + " latest_text, time FROM chat_record ORDER BY is_top DESC, time DESC", null)) {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        }
        return list;
    }

    public static ChatRecord query(String targetId) {
        try (Cursor c = db().rawQuery("SELECT target_id, conversation_type, title, is_top, unread_count,"
                + " latest_text, time FROM chat_record WHERE target_id = ?", new String[]{targetId})) {
            // Only the first row is read; the primary key allows no second. An unknown id gives
            // null.
            return c.moveToNext() ? read(c) : null;
        }
    }

    public static void save(ChatRecord record) {
        ContentValues v = new ContentValues();
        v.put("target_id", record.targetId);
        v.put("conversation_type", record.conversationType);
        v.put("title", record.title);
        v.put("is_top", record.top ? 1 : 0);
        v.put("unread_count", record.unreadCount);
        v.put("latest_text", record.latestText);
        v.put("time", record.time);
        // CONFLICT_REPLACE deletes any row with the same target_id and inserts this one, so every
        // column is overwritten, including is_top and unread_count.
        db().insertWithOnConflict("chat_record", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Changes only an existing record. */
    public static void setTop(String targetId, boolean top) {
        ContentValues v = new ContentValues();
        v.put("is_top", top ? 1 : 0);
        // An unknown id matches no row, so nothing is inserted and nothing is reported.
        db().update("chat_record", v, "target_id = ?", new String[]{targetId});
    }

    /** Deletes the record and its messages. */
    public static void delete(String targetId) {
        SQLiteDatabase db = db();
        db.delete("chat_record", "target_id = ?", new String[]{targetId});
        db.delete("chat_message", "target_id = ?", new String[]{targetId});
    }

    /**
     * Marks the record unread (at least one unread) or read (none unread). Answers the updated
     * record, or onFailure when there is none.
     */
    public static void update(String targetId, boolean unread, Callback callback) {
        // A null id skips the query and takes the failure path.
        ChatRecord record = targetId == null ? null : query(targetId);
        if (record == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // Example: a count of 3 stays 3 when marked unread and 0 becomes 1; marking read sets 0
        // whatever the count.
        record.unreadCount = unread ? Math.max(1, record.unreadCount) : 0;
        save(record);
        if (callback != null) {
            callback.onSuccess(record);
        }
    }

    public static void insertMessage(String targetId, MessageType type, String content, boolean isSend, long time) {
        ContentValues v = new ContentValues();
        v.put("target_id", targetId);
        // Stored as the enum constant name; type must be non-null because name() is called on it.
        v.put("type", type.name());
        v.put("content", content);
        v.put("is_send", isSend ? 1 : 0);
        v.put("time", time);
        // SQLite assigns the autoincrement id, which later orders messages that share the same
        // time.
        db().insert("chat_message", null, v);
    }

    /** The conversation's messages, oldest first, as IM messages (text bodies). */
    public static List<Message> queryMessages(String targetId) {
        List<Message> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT id, content, is_send, time FROM chat_message"
                + " WHERE target_id = ? ORDER BY time ASC, id ASC", new String[]{targetId})) {
            while (c.moveToNext()) {
                // Every row becomes a PRIVATE text message, whatever type was stored for it.
                Message m = Message.obtain(targetId, Conversation.ConversationType.PRIVATE,
                        TextMessage.obtain(c.getString(1)));
                // The SQLite row id becomes the message id, narrowed to int.
                m.setMessageId(c.getInt(0));
                // is_send 1 means the message was sent by me; any other value reads as received.
                m.setMessageDirection(c.getInt(2) == 1 ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
                m.setSentTime(c.getLong(3));
                list.add(m);
            }
        }
        return list;
    }

    private static ChatRecord read(Cursor c) {
        ChatRecord r = new ChatRecord();
        r.targetId = c.getString(0);
        r.conversationType = c.getString(1);
        r.title = c.getString(2);
        // Only 1 counts as pinned, which matches what save and setTop write.
        r.top = c.getInt(3) == 1;
        r.unreadCount = c.getInt(4);
        r.latestText = c.getString(5);
        r.time = c.getLong(6);
        return r;
    }
}
