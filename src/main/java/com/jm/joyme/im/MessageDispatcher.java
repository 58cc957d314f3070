/*
 * Routes incoming custom messages to listeners keyed by the message's mName. dispatch filters the
 * IM message, post moves delivery onto the main thread, and deliver copies the listener list under
 * the lock before calling out. addListener and removeListener lock the same monitor, so
 * registration may happen from any thread.
 */
package com.jm.joyme.im;

import android.os.Handler;
import android.os.Looper;

import com.jm.joyme.im.message.BaseCustomMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Message;

/**
 * Hands the app's custom messages (the call signals: 3010 auto-accept, 3011 accept, 3012 reject,
 * 3013 peer cancel, 3014 chat ended, 3001 timeout, 5003 rush failure, ...) from the IM receive
 * listener to the listeners registered for the message's name, on the main thread.
 */
public final class MessageDispatcher {

    public interface OnMessageListener {
        void onMessage(String from, BaseCustomMessage message);
    }

    private static final MessageDispatcher INSTANCE = new MessageDispatcher();

    /**
     * Guarded by this. A name's list is created on its first add and stays in the map even after
     * its last listener is removed.
     */
    private final Map<String, List<OnMessageListener>> listeners = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    /** Called from the IM receive listener; messages that are not custom ones are left alone. */
    public static void dispatch(Message message) {
        if (message != null && message.getContent() instanceof BaseCustomMessage) {
            INSTANCE.post((BaseCustomMessage) message.getContent());
        }
    }

    /** Delivers one custom message to the listeners of its name, on the main thread. */
    public void post(BaseCustomMessage message) {
        // On the main thread the delivery is synchronous, so listeners run before post returns.
        // From any other thread they run later, in the main looper's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(message);
        } else {
            main.post(() -> deliver(message));
        }
    }

    private void deliver(BaseCustomMessage message) {
        List<OnMessageListener> targets;
        // The lock covers only the lookup and the copy, so listeners never run while it is held.
        synchronized (this) {
            List<OnMessageListener> list = listeners.get(message.mName);
            if (list == null) {
                return;
            }
            // a copy, so a listener may remove itself while being called
            targets = new ArrayList<>(list);
        }
        for (OnMessageListener listener : targets) {
            listener.onMessage(message.mName, message);
        }
    }

    public synchronized void addListener(String name, OnMessageListener listener) {
        List<OnMessageListener> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(name, list);
        }
        // A listener already under this name is not added twice, so it gets each message once. The
        // same listener may still be registered under several names.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(String name, OnMessageListener listener) {
        List<OnMessageListener> list = listeners.get(name);
        if (list != null) {
            list.remove(listener);
        }
    }
}
