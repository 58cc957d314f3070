/*
 * Maps each call event onto the page and view model: ringing stops, an end reason or balance flag
 * may be recorded, and the call ends. The end goes either through the view model's cancel or
 * timeout, or through end(), which finishes the page directly. Running out of time or coins shows
 * a result dialog whose first choice opens the wallet and whose other two end the call. Subclasses
 * supply start() and may call requestChatTimeIfLimited from it.
 */
package com.jm.joyme.ui.videochat;

import android.util.Log;

import com.jm.joyme.im.message.BaseCustomMessage;
import com.jm.joyme.network.model.ChatTime;
import com.jm.joyme.ui.dialog.CallResultDialog;
import com.jm.joyme.ui.videochat.controller.CallControllerContext;
import com.joyme.chat.R;

import kotlin.Unit;

/**
 * Drives one call for the page: how it starts (by role, in the subclasses) and how each event
 * (server answers, the peer's messages, timers, balance) moves or ends it. Every end closes the
 * page, through the view model (cancel, timeout) or at once.
 */
public abstract class CallController {
    private static final String TAG = "CallController";

    /**
     * context shows toasts. page owns ringing, dialogs, chat time observing and finishing.
     * viewModel holds the call state and ends calls through cancel or timeout.
     */
    protected final CallControllerContext context;
    protected final CallPage page;
    protected final VideoChatViewModel viewModel;

    protected CallController(CallControllerContext context, CallPage page, VideoChatViewModel viewModel) {
        this.context = context;
        this.page = page;
        this.viewModel = viewModel;
    }

    /** Runs once the page's views are bound. */
    public abstract void start();

    /** Time-limited calls follow the server's chat time from the start. */
    protected void requestChatTimeIfLimited() {
        if (viewModel.isTimeLimited()) {
            // Observation is set up before the request is sent. Calls that are not time-limited do
            // neither.
            page.observeChatTime();
            viewModel.requestChatTime();
        }
    }

    /** Closes the page unless it is already closing. */
    protected void end() {
        // Ringing stops even when the page is already finishing; finish() is called only once.
        page.stopRinging();
        if (!page.isFinishing()) {
            page.finish();
        }
    }

    public void hangUp() {
        page.stopRinging();
        // Ends through the view model rather than end(), so the view model's cancel path closes
        // the page.
        viewModel.cancel();
    }

    /** No answer within the timeout (the 3001 message has been sent). */
    public void onNoAnswer() {
        page.stopRinging();
        viewModel.timeout();
    }

    /** The peer's 3001: the peer gave up waiting. */
    public void onPeerTimeout() {
        page.stopRinging();
        // Unlike onNoAnswer, the peer's timeout records "timeout" as the end reason before the
        // view model's timeout runs.
        viewModel.setEndReason("timeout");
        viewModel.timeout();
    }

    /** The peer's 3012 reject (caller side). */
    public void onPeerRejected() {
        // The toast is shown before the ring stops and the call is cancelled.
        context.toast(R.string.call_peer_rejected);
        page.stopRinging();
        viewModel.cancel();
    }

    /** The peer's 3013 cancel (callee side). */
    public void onPeerCancelled() {
        context.toast(R.string.call_peer_cancelled);
        page.stopRinging();
        viewModel.cancel();
    }

    /** The 3014 message: the server ended this chat. */
    public void onChatMessage(BaseCustomMessage message) {
        // Marks the call disconnected before closing; the message's content is not read.
        viewModel.setConnected(false);
        end();
    }

    /** The 5003 message: the rush call found no one. */
    public void onRushCallFailed() {
        end();
    }

    public void onCallRequestFailed() {
        end();
    }

    public void onCallFailed() {
        end();
    }

    public void onPeerOffline() {
        // The end reason is recorded before end(), so it is already set when the page closes.
        viewModel.setEndReason("offline");
        end();
    }

    public void onPeerBusy() {
        viewModel.setEndReason("busy");
        end();
    }

    /** The call-limit notice follows on the next page. */
    public void onCallLimited() {
        viewModel.setEndReason("limited");
        end();
    }

    /** The caller cannot pay for the call; the payment page opens next. */
    public void onCallerBalanceShort() {
        // The reason and the balance flag are both set before end(), so they are in place when the
        // page closes. onBalanceNotEnough does the same.
        viewModel.setEndReason("balance_no_enouth");
        viewModel.setBalanceInsufficient(true);
        end();
    }

    /** The accept was refused for balance; the payment page opens next. */
    public void onBalanceNotEnough() {
        viewModel.setEndReason("balance_no_enouth");
        viewModel.setBalanceInsufficient(true);
        end();
    }

    /** The accept failed; the accept button works again and the call keeps ringing out its timeout. */
    public void onAcceptFailed() {
        // Only logs; the call is neither ended nor changed here.
        Log.w(TAG, "accept failed, chat " + viewModel.getChatId());
    }

    /** A seduce call's accept leads to the payment page instead of a chat. */
    public void onSeduceAccept() {
        viewModel.setEndReason("seduce_accept");
        end();
    }

    /** The fake video's 20 s are over. */
    public void onFakeVideoTimeout() {
        end();
    }

    /** No talk time left before the call connects: the user is offered coins. */
    public void onChatTimeUpdated(ChatTime chatTime) {
        // A null chat time, or remaining time above zero, does nothing. Zero or negative time
        // opens the no-coin dialog with a null argument.
        if (chatTime != null && chatTime.getRemainTime() <= 0L) {
            page.showNoCoinDialog(null);
        }
    }

    /** Without the server's chat time the call runs on the start or accept answer's time. */
    public void onChatTimeFailed() {
        // Only logs; the call goes on unchanged.
        Log.w(TAG, "chat time not available, chat " + viewModel.getChatId());
    }

    /** A time-limited call ran out: recharge to go on, or end. */
    public void onChatTimeExhausted() {
        showOutOfTime(CallResultDialog.TYPE_TIME_UP);
    }

    /** A paid call ran out of coins: recharge to go on, or end. */
    public void onBalanceShort() {
        showOutOfTime(CallResultDialog.TYPE_BALANCE);
    }

    private void showOutOfTime(int type) {
        // Disconnected and balance-short are set before the dialog, so both stay set whichever
        // choice follows.
        viewModel.setConnected(false);
        viewModel.setBalanceInsufficient(true);
        page.showCallResultDialog(type,
                () -> {
                    // The first choice opens the wallet and leaves the call page open; the second
                    // and third both end the call.
                    page.showWalletDialog(null);
                    return Unit.INSTANCE;
                },
                () -> {
                    end();
                    return Unit.INSTANCE;
                },
                () -> {
                    end();
                    return Unit.INSTANCE;
                });
    }

    /**
     * This and onUserInteract only log, with no effect on the call.
     */
    public void onVideoSizeChanged() {
        Log.d(TAG, "peer video shown, chat " + viewModel.getChatId());
    }

    public void onUserInteract() {
        Log.d(TAG, "user interaction at " + viewModel.getLastInteractTime());
    }
}
