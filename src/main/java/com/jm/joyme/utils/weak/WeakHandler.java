package com.jm.joyme.utils.weak;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly, so delayed tasks posted through it do not
 * keep a closed page alive. The owner clears its tasks with removeCallbacksAndMessages(null).
 */
public class WeakHandler<T> extends Handler {
    private final WeakReference<T> ownerRef;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        ownerRef = new WeakReference<>(owner);
    }

    /** The owner, or null once it has been collected. */
    public T getOwner() {
        return ownerRef.get();
    }
}
