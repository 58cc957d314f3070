package com.jm.joyme.utils.thread;

import android.os.Handler;
import android.os.Looper;

/** Posts work to the main thread, at once or after a delay. */
public final class TaskRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TaskRunner() {
    }

    public static void runOnMain(Runnable task) {
        MAIN.post(task);
    }

    public static void runOnMainDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}
