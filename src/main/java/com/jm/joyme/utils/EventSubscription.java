/*
 * Registers itself on the default EventBus when constructed and runs the action whenever a Class
 * object posted there is one of the given pages. It keeps receiving until cancel() unregisters it.
 */
package com.jm.joyme.utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs an action each time one of the given pages reports itself shown (BaseFragment posts its
 * class on the EventBus). Stays registered for the life of the process.
 */
public final class EventSubscription {
    private final Class<?>[] pages;
    private final Function0<Unit> action;

    public EventSubscription(Class<?>[] pages, Function0<Unit> action) {
        this.pages = pages;
        this.action = action;
        // Registered at construction; only cancel() unregisters, so the action keeps running until
        // then.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onPageShown(Class<?> page) {
        for (Class<?> c : pages) {
            // Identity comparison: a subclass of a listed page does not match.
            if (c == page) {
                action.invoke();
                // Runs at most once per event, even if a page is listed twice.
                return;
            }
        }
    }

    /** Stops listening. */
    public void cancel() {
        EventBus.getDefault().unregister(this);
    }
}
