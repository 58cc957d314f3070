/*
 * Wraps the Rong IM client for chat traffic. registerReceiver installs the process-wide receive
 * listener, which splits incoming messages by content type, and the shared Sender sends into
 * private conversations. Both paths tell the UI about new traffic through ConversationEvents codes
 * 1 and 2, not by passing the message on.
 */
package com.jm.joyme.im;

import com.jm.joyme.im.event.ConversationEvents;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * Chat messages through the IM client: sending (sender) and the receive listener that the app
 * registers at start (registerReceiver, from MeetJoyMeApp.onCreate).
 */
public final class ChatMessages {

    public static final Sender sender = new Sender();

    private ChatMessages() {
    }

    /**
     * Registers the IM receive listener: custom (call) messages go to MessageDispatcher, text
     * (already stored in its conversation by the IM client) makes the conversations reload
     * (events 1 and 2).
     */
    public static void registerReceiver() {
        RongIMClient.setOnReceiveMessageListener((message, left) -> {
            // Only TextMessage content counts as chat; every other content type goes to
            // MessageDispatcher.
            if (message.getContent() instanceof TextMessage) {
                ConversationEvents.post(1);
                ConversationEvents.post(2);
            } else {
                MessageDispatcher.dispatch(message);
            }
            // Returns true for every message, whichever branch ran.
            return true;
        });
    }

    public static final class Sender {
        private Sender() {
        }

        /**
         * Sends content to the private conversation with targetId. With notifyList, a successful
         * send posts events 1 and 2 so the conversation list and an open chat page reload.
         */
        public void send(String targetId, MessageContent content, boolean notifyList) {
            // The message is always addressed to a private conversation, whatever the target.
            Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, content);
            RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onSuccess(Message message) {
                    if (notifyList) {
                        ConversationEvents.post(1);
                        ConversationEvents.post(2);
                    }
                }

                // A failed send posts no event, so no list reloads.
                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }
}
