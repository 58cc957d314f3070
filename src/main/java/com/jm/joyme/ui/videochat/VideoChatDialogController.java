/*
 * Waits for two results of a finished video call and then picks one dialog to show on the main
 * thread. The first result is the call state pushed through update. The second is a VIDEO_CHAT
 * message of subtype 3014 for the same chat. open replaces any previous controller with a new
 * static instance, starts a background thread that blocks on the lock's condition, and registers
 * the message listener. Each result decrements the shared pendingCount, and the one that reaches
 * zero signals the waiter, which posts showDialog to the main thread. releaseInstance unregisters
 * the listener, clears the instance and wakes the waiter, so a waiter woken with results still
 * outstanding shows nothing.
 */
package com.jm.joyme.ui.videochat;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.jm.joyme.im.MessageDispatcher;
import com.jm.joyme.im.message.BaseCustomMessage;
import com.jm.joyme.utils.thread.TaskRunner;
import com.jm.joyme.utils.LogUtils;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

class VideoChatDialogController {

    private static final String VIDEO_CHAT = "VIDEO_CHAT";

    /**
     * Only the controller held here is current; waiters and delayed releases compare against it to
     * tell whether their call has been replaced.
     */
    private static volatile VideoChatDialogController instance;
    private boolean showDialog;
    private boolean isEnded;
    ReentrantLock lock = new ReentrantLock();
    Condition condition = lock.newCondition();
    MessageDispatcher.OnMessageListener messageListener;
    // two results are awaited: the call state update and the "3014" chat message
    private final AtomicInteger pendingCount = new AtomicInteger(2);
    private volatile boolean chatIsFree = false;
    private volatile boolean shouldShowEvaluateDialog = false;
    private final String chatId;
    private CallParams callInfo;

    private VideoChatDialogController(String chatId, CallParams callInfo) {
        this.chatId = chatId;
        this.callInfo = callInfo;
    }

    static void releaseInstance() {
        VideoChatDialogController current = instance;
        if (current != null) {
            current.removeListenerAsync();
            instance = null;
            // wakes its waiter, which ends; it shows a dialog only once both results are in
            current.signalWaiters();
        }
    }

    /**
     * True only for the decrement that takes the count to exactly 0, e.g. 2 → 1 → 0, so only the
     * second result signals the waiter.
     */
    private boolean isLastPending() {
        return pendingCount.decrementAndGet() == 0;
    }

    private static VideoChatDialogController create(String chatId, CallParams callInfo) {
        instance = new VideoChatDialogController(chatId, callInfo);
        return instance;
    }


    /**
     * releaseInstance can run on the background waiting thread, so the removal is posted to the
     * main thread rather than done inline.
     */
    private void removeListenerAsync() {
        TaskRunner.runOnMain(() -> unregisterListener());
    }

    private void unregisterListener() {
        if (messageListener != null) {
            MessageDispatcher.getInstance().removeListener(VIDEO_CHAT, messageListener);
            messageListener = null;
        }
    }




    private void onDialogDismiss(DialogInterface dialog) {
        CallEndedDialog.Companion.show(callInfo, null);
    }


    /**
     * Chooses one dialog in priority order: free-chat tips when the chat was free and tips are
     * enabled, then the ended-call path, then the chat result, then the evaluation; if none
     * applies, nothing is shown.
     */
    private void showDialog() {
        LogUtils.d("vdodlgCtroler", "args : shouldShowEvaluteDialog " + shouldShowEvaluateDialog + ", chatIsFree: " + chatIsFree + ",");
        if (chatIsFree && VideoChatTips.Companion.isEnabled()) {
            VideoChatTips.Companion.show(chatId);
        } else if (isEnded) {
            // With both flags set, the ended dialog appears only after the result dialog is
            // dismissed, so the two show in turn.
            if (showDialog) ChatResultDialog.show(callInfo.targetUserId, dialog -> onDialogDismiss(dialog));
            else CallEndedDialog.Companion.show(callInfo, null);
        } else if (showDialog) {
            ChatResultDialog.show(callInfo.targetUserId, null);
        } else if (shouldShowEvaluateDialog) EvaluateDialog.show(chatId);

    }

    // runs on a background thread
    private void awaitSignal() {
        try {
            lock.lock();
            LogUtils.d("vdodlgCtroler", "wait");
            // Results that came before this thread took the lock have already signalled.
            while (pendingCount.get() > 0 && instance == this) condition.await();
            LogUtils.d("vdodlgCtroler", "wake");
            // Also reached when the instance was released or replaced; with a result still
            // pending, e.g. count 1 after the 5 s timeout, no dialog is shown.
            if (pendingCount.get() <= 0) TaskRunner.runOnMain(() -> showDialog());
        } catch (InterruptedException e) {
            Log.e("vdodlgCtroler", e.getMessage());
        } finally {
            lock.unlock();
            // Whether woken or interrupted, the waiting thread ends by releasing the instance, unless
            // a newer call's controller has taken its place.
            if (instance == this) releaseInstance();
        }
    }

    private void onMessage(String name, BaseCustomMessage message) {
        // A body that fails to parse leaves cid null and isFree false.
        if (VIDEO_CHAT.equals(name) && "3014".equals(message.mSubType)) {
            boolean isFree = false;
            String cid = null;
            try {
                JSONObject json = new JSONObject(message.mBody);
                cid = json.optString("chatId");
                isFree = json.optBoolean("isFree");
            } catch (Exception e) {
                LogUtils.e("vdodlgCtroler", e.getMessage());
            }

            // Messages for another chat are ignored and do not count down; each matching message
            // counts as one result.
            if (TextUtils.equals(cid, chatId)) {
                chatIsFree = isFree;
                // last?
                if (isLastPending()) signalWaiters();
            }

        }

    }

    private void signalWaiters() {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }

    }

    private void start() {
        new Thread(() -> awaitSignal()).start();
        // The waiter starts before the listener is added; a result that arrives first is still
        // seen, because the loop checks the count under the lock before awaiting.
        messageListener = (name, message) -> onMessage(name, message);
        MessageDispatcher.getInstance().addListener(VIDEO_CHAT, messageListener);
    }

    /**
     * Releasing the earlier controller wakes its waiter, so that thread ends instead of blocking
     * on a call that is no longer current.
     */
    public static void open(String chatId, CallParams callInfo) {
        releaseInstance();
        VideoChatDialogController.create(chatId, callInfo).start();
    }

    /**
     * Ignored when no controller is open, e.g. after the timeout or a release.
     */
    public static void update(boolean shouldShowEvaluateDialog, boolean isEnded, boolean showDialog) {
        VideoChatDialogController current = instance;
        if (current != null) {
            current.applyState(shouldShowEvaluateDialog, isEnded, showDialog);
        }
    }

    private void applyState(boolean shouldShowEvaluateDialog, boolean isEnded, boolean showDialog) {
        this.shouldShowEvaluateDialog = shouldShowEvaluateDialog;
        this.isEnded = isEnded;
        this.showDialog = showDialog;
        // 都返回则直接唤醒
        if (isLastPending()) signalWaiters();
        else TaskRunner.runOnMainDelayed(() -> {
            if (instance == this) releaseInstance();
        }, 5000);
    }
}
