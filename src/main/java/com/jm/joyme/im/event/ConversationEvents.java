/*
 * A thin static front for subscribing and posting conversation events through EventBusUtils. Codes
 * are posted as boxed Integers and other events as their own objects, so a subscriber must take
 * Integer or the event class to receive them.
 */
package com.jm.joyme.im.event;

/**
 * Conversation events on the default EventBus. Integer codes: 1 reload the conversations, 2 the
 * conversations changed (unread counts), 5 refetch the conversation extras, 9 the likers arrived;
 * a follow is posted as FollowEventMessage with code 10.
 */
public final class ConversationEvents {

    private ConversationEvents() {
    }

    /** Registers once; a second call is ignored. */
    public static void register(Object subscriber) {
        EventBusUtils.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBusUtils.unregister(subscriber);
    }

    public static void post(int code) {
        EventBusUtils.post(code);
    }

    /** Posts any other event object, e.g. a FollowEventMessage. */
    public static void post(Object event) {
        EventBusUtils.post(event);
    }

    /**
     * Same as post(int): the code is boxed and posted as an Integer event.
     */
    public static void postEvent(int code) {
        post(code);
    }

    /** The user followed userId. */
    public static class FollowEvent {
        public final String userId;

        public FollowEvent(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Carries a code together with its FollowEvent, so one subscriber method taking this class
     * receives both. It is posted through post(Object).
     */
    public static class FollowEventMessage {
        public final int code;
        public final FollowEvent event;

        public FollowEventMessage(int code, FollowEvent event) {
            this.code = code;
            this.event = event;
        }
    }
}
