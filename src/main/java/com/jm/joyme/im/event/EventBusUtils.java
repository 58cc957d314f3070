/*
 * Every call goes to the default EventBus instance, so all subscribers and posters in the app
 * share one bus.
 */
package com.jm.joyme.im.event;

import org.greenrobot.eventbus.EventBus;

/** The app's EventBus calls in one place; registering twice or unregistering a stranger is a no-op. */
public final class EventBusUtils {
    private EventBusUtils() {
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void register(Object subscriber) {
        // The check avoids the exception EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
