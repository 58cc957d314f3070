package com.jm.joyme.utils.weak;

import java.lang.ref.WeakReference;

/**
 * A task that holds its target weakly. run() calls execute() only while the target is alive, so
 * getTarget() is never null inside execute().
 */
public abstract class WeakRunnable<T> implements Runnable {
    private final WeakReference<T> targetRef;

    public WeakRunnable(T target) {
        targetRef = new WeakReference<>(target);
    }

    public T getTarget() {
        return targetRef.get();
    }

    @Override
    public final void run() {
        if (targetRef.get() != null) {
            execute();
        }
    }

    public abstract void execute();
}
