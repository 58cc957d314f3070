/*
 * STAND-IN for the IM SDK (io.rong.*), in memory, with only the members the app calls. It keeps
 * the conversations (latest message, unread count, pin) and their text messages. Reads work
 * before connect (the SDK's local store); sending needs a connection. Results are answered on
 * the main thread, like the SDK. Tests deliver a peer's message with receive(), which stores it
 * and hands it to the listener the app registered with setOnReceiveMessageListener; fail(true)
 * makes every later call answer onError.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN, RC_NET_UNAVAILABLE, IPC_DISCONNECT, RC_CONN_USER_OR_PASSWD_ERROR
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess receives the connected user's id. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages are still to come in this batch. */
        boolean onReceived(Message message, int left);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static OnReceiveMessageListener receiveListener;

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Keyed by type + target id, in insertion order. */
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new LinkedHashMap<>();
    private String currentUserId;
    private boolean failing;
    private int nextMessageId = 1;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** The stand-in backend issues the token "im:<userId>"; any other non-empty token is the id. */
    public static void connect(String token, ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Only clears the user id; the SDK's logout also disconnects from its server.
     */
    public void logout() {
        currentUserId = null;
    }

    public synchronized void getConversationList(ResultCallback<List<Conversation>> callback) {
        if (failed(callback)) {
            return;
        }
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            list.add(c.copy());
        }
        // pinned first, then newest first
        Collections.sort(list, (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1)
                : Long.compare(b.getSentTime(), a.getSentTime()));
        answer(callback, list);
    }

    /** Answers null when there is no such conversation. */
    public synchronized void getConversation(Conversation.ConversationType type, String targetId,
                                             ResultCallback<Conversation> callback) {
        if (failed(callback)) {
            return;
        }
        Conversation c = conversations.get(key(type, targetId));
        answer(callback, c == null ? null : c.copy());
    }

    /** Pins or unpins; a missing conversation is created. */
    public synchronized void setConversationToTop(Conversation.ConversationType type, String targetId,
                                                  boolean isTop, ResultCallback<Boolean> callback) {
        if (failed(callback)) {
            return;
        }
        conversation(type, targetId).setTop(isTop);
        answer(callback, true);
    }

    /** Removes the conversation from the list; its messages stay. */
    public synchronized void removeConversation(Conversation.ConversationType type, String targetId,
                                                ResultCallback<Boolean> callback) {
        if (failed(callback)) {
            return;
        }
        answer(callback, conversations.remove(key(type, targetId)) != null);
    }

    public synchronized void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                                       ResultCallback<Boolean> callback) {
        if (failed(callback)) {
            return;
        }
        Conversation c = conversations.get(key(type, targetId));
        if (c != null) {
            c.setUnreadMessageCount(0);
        }
        answer(callback, true);
    }

    /**
     * Newest first, at most count, older than oldestMessageId (-1: from the newest).
     */
    public synchronized void getHistoryMessages(Conversation.ConversationType type, String targetId,
                                                int oldestMessageId, int count,
                                                ResultCallback<List<Message>> callback) {
        if (failed(callback)) {
            return;
        }
        List<Message> stored = messages.get(key(type, targetId));
        List<Message> result = new ArrayList<>();
        if (stored != null) {
            for (int i = stored.size() - 1; i >= 0 && result.size() < count; i--) {
                Message m = stored.get(i);
                if (oldestMessageId < 0 || m.getMessageId() < oldestMessageId) {
                    result.add(m);
                }
            }
        }
        answer(callback, result);
    }

    /**
     * Needs a connection. Text is stored in its conversation (onAttached), then onSuccess; other
     * contents are signals and are not stored.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        synchronized (this) {
            if (failing || currentUserId == null) {
                ErrorCode code = failing ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.IPC_DISCONNECT;
                if (callback != null) {
                    main.post(() -> callback.onError(message, code));
                }
                return;
            }
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSenderUserId(currentUserId);
            store(message, false);
        }
        if (callback != null) {
            callback.onAttached(message);
            main.post(() -> callback.onSuccess(message));
        }
    }

    /**
     * Test side: a message from the peer message.getTargetId() arrives. Text is stored and counted
     * unread; then the registered listener gets it.
     */
    public void receive(Message message) {
        synchronized (this) {
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setSenderUserId(message.getTargetId());
            store(message, true);
        }
        OnReceiveMessageListener listener = receiveListener;
        if (listener != null) {
            // left is always 0 here, as messages arrive one at a time; the SDK can deliver a batch
            // with left counting down.
            listener.onReceived(message, 0);
        }
    }

    /** Test side: while true, every call answers onError. */
    public synchronized void fail(boolean failing) {
        this.failing = failing;
    }

    /** Test side: forgets everything (not the listener). */
    public synchronized void reset() {
        conversations.clear();
        messages.clear();
        currentUserId = null;
        failing = false;
    }

    private void doConnect(String token, ConnectCallback callback) {
        synchronized (this) {
            if (failing || token == null || token.isEmpty()) {
                ErrorCode code = failing ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR;
                if (callback != null) {
                    main.post(() -> callback.onError(code));
                }
                return;
            }
            // The SDK checks the token with its server; here the id is read from the token text,
            // so "im:u1" gives u1 and "u1" gives u1 as well.
            currentUserId = token.startsWith("im:") ? token.substring(3) : token;
        }
        answer(callback, currentUserId);
    }

    private void store(Message message, boolean incoming) {
        MessageContent content = message.getContent();
        // Only TextMessage is stored and given an id, unlike the SDK, which keeps every content
        // type flagged for persistence.
        if (!(content instanceof TextMessage)) {
            return;
        }
        message.setMessageId(nextMessageId++);
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> list = messages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(key, list);
        }
        list.add(message);
        Conversation c = conversation(message.getConversationType(), message.getTargetId());
        c.setLatestMessage(content);
        c.setSentTime(message.getSentTime());
        if (incoming) {
            c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
        }
    }

    private Conversation conversation(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Conversation c = conversations.get(key);
        if (c == null) {
            c = Conversation.obtain(type, targetId, null);
            conversations.put(key, c);
        }
        return c;
    }

    private boolean failed(ResultCallback<?> callback) {
        if (!failing) {
            return false;
        }
        if (callback != null) {
            main.post(() -> callback.onError(ErrorCode.RC_NET_UNAVAILABLE));
        }
        return true;
    }

    private <T> void answer(ResultCallback<T> callback, T value) {
        if (callback != null) {
            main.post(() -> callback.onSuccess(value));
        }
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }
}
