/*
 * Checks for the main thread by comparing loopers; runOnMainThread always posts, so even a call
 * made on the main thread runs the task later, not inline.
 */
package com.jm.joyme.utils.thread;

import android.os.Handler;
import android.os.Looper;

/** Main-thread checks and posting. */
public final class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable task) {
        MAIN.post(task);
    }
}
