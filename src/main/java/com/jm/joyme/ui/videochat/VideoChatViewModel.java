/*
 * Holds one call's state for the call page across configuration changes. init must run first: it
 * reads the launch extras, records whether the user had paid, and starts loading the peer's
 * calling background. The page moves the calling, peer-ready, accepted and connected flags, and
 * setConnected keeps the timestamps from which getChatDuration, wasConnected and shouldShowRating
 * are worked out. cancel and timeout are LiveData signals the page observes in order to close. The
 * report methods log the current chat id, peer, duration and end reason, so they must run before
 * reset clears them.
 */
package com.jm.joyme.ui.videochat;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.im.message.CustomMessage;
import com.jm.joyme.k.billing.BillingManager;
import com.jm.joyme.mypage.stats.UserPrivilege;
import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.NetResult;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.api.CallApi;
import com.jm.joyme.network.model.CallBackground;
import com.jm.joyme.network.model.ChatTime;
import com.jm.joyme.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The data of one call: the launch extras, the call's progress (calling, accepted, connected, its
 * duration, why it ended) and what the page observes (background, chat time, cancel, timeout).
 */
public class VideoChatViewModel extends ViewModel {
    /** No-answer timeout when the launch gives none. */
    static final long DEFAULT_CALL_TIMEOUT = 30_000L;
    /** A connected call of at least this length asks for a rating of the peer. */
    static final long RATING_MIN_DURATION = 60_000L;

    /** Null for an outgoing call. */
    VideoChatCallback callType;
    /**
     * True when this user started the call (extra k_initator).
     */
    private boolean caller;
    private String chatId;
    private CallParams peerUser;
    private String fromPage;
    private String preFrom;
    private String exchangeId;
    private boolean foreground;
    private boolean autoAccept;
    /**
     * Milliseconds before an unanswered call times out.
     */
    private long callTimeout = DEFAULT_CALL_TIMEOUT;
    /**
     * The paid status taken at init; hasRecharged compares the current status against it.
     */
    private boolean paidAtStart;

    private boolean calling;
    private boolean peerReady;
    private boolean accepted;
    private boolean connected;
    /**
     * elapsedRealtime stamps, where 0 means not set. connectedAt stays set after a disconnect, so
     * wasConnected remains true until reset.
     */
    private long connectedAt;
    private long disconnectedAt;
    private boolean balanceInsufficient;
    /**
     * Set and read by the page; this class only stores it.
     */
    private long lastInteractTime;
    private String endReason;
    private ChatTime chatTime;

    private final MutableLiveData<CallBackground> background = new MutableLiveData<>();
    private final MutableLiveData<Boolean> cancelled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> timedOut = new MutableLiveData<>();
    /**
     * Loading, then the success or error of the latest requestChatTime.
     */
    private final MutableLiveData<NetResult<ChatTime>> chatTimeResult = new MutableLiveData<>();

    /** Reads the launch extras and loads the calling background. */
    public void init(Intent intent) {
        // Each extra falls back to false, null or the default when it is absent.
        caller = intent.getBooleanExtra("k_initator", false);
        fromPage = intent.getStringExtra("key_from");
        chatId = intent.getStringExtra("key_chatid");
        // Null when the extra is absent; the getters that need the peer check for that.
        peerUser = (CallParams) intent.getSerializableExtra("key_peeruser");
        foreground = intent.getBooleanExtra("isforground", false);
        callType = (VideoChatCallback) intent.getSerializableExtra("k_vct_type");
        // A missing k_time_out gives 30000 ms.
        callTimeout = intent.getLongExtra("k_time_out", DEFAULT_CALL_TIMEOUT);
        autoAccept = intent.getBooleanExtra("k_accept", false);
        exchangeId = intent.getStringExtra("exchangeid");
        preFrom = intent.getStringExtra("pre_from");
        paidAtStart = isPaid();
        loadBackground();
    }

    private static boolean isPaid() {
        UserPrivilege privilege = BillingManager.getInstance().getLocalStatus();
        return privilege != null && privilege.paid;
    }

    private void loadBackground() {
        if (peerUser == null) {
            return;
        }
        // A failed load leaves the background unset, so hasVideoBackground stays false.
        BaseActivity.enqueueWithCallback(ApiClient.create(CallApi.class).getCallBackground(peerUser.userId),
                new ResponseCallback<CallBackground>() {
                    @Override
                    public void onSuccess(CallBackground data) {
                        background.setValue(data);
                    }

                    // Errors are dropped; the background LiveData keeps no value.
                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    /** Asks the server how long this time-limited call may run; the answer goes to getChatTimeResult. */
    public void requestChatTime() {
        // Loading is set first so observers can show progress; the result comes later from the
        // callback.
        chatTimeResult.setValue(NetResult.loading());
        // With no peer, the request asks for peer id 0.
        BaseActivity.enqueueWithCallback(ApiClient.create(CallApi.class).getChatTime(getPeerId()),
                new ResponseCallback<ChatTime>() {
                    @Override
                    public void onSuccess(ChatTime data) {
                        chatTimeResult.setValue(NetResult.success(data));
                    }

                    @Override
                    public void onError(Throwable t) {
                        chatTimeResult.setValue(NetResult.<ChatTime>error(t));
                    }
                });
    }

    public boolean isCaller() {
        return caller;
    }

    public CallParams getPeerUser() {
        return peerUser;
    }

    public long getPeerId() {
        // 0 when there is no peer, for example before init or without the key_peeruser extra.
        return peerUser != null ? peerUser.userId : 0L;
    }

    public String getReportPeerId() {
        return String.valueOf(getPeerId());
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getFromPage() {
        return fromPage;
    }

    public String getPreFrom() {
        return preFrom;
    }

    public String getExchangeId() {
        return exchangeId;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isAutoAccept() {
        return autoAccept;
    }

    public long getCallTimeout() {
        return callTimeout;
    }

    public boolean isTimeLimited() {
        return peerUser != null && peerUser.timeLimited;
    }

    public ChatTime getChatTime() {
        return chatTime;
    }

    public void setChatTime(ChatTime chatTime) {
        this.chatTime = chatTime;
    }

    public LiveData<NetResult<ChatTime>> getChatTimeResult() {
        return chatTimeResult;
    }

    public LiveData<CallBackground> getBackground() {
        return background;
    }

    /**
     * True only when the background has loaded and has a non-empty video URL.
     */
    public boolean hasVideoBackground() {
        CallBackground bg = background.getValue();
        return bg != null && !TextUtils.isEmpty(bg.videoUrl);
    }

    public LiveData<Boolean> getCancelled() {
        return cancelled;
    }

    public LiveData<Boolean> getTimedOut() {
        return timedOut;
    }

    /** Ends the call as cancelled; the page closes. */
    public void cancel() {
        set(cancelled, true);
    }

    /** Ends the call as not answered in time; the page closes. */
    public void timeout() {
        set(timedOut, true);
    }

    private static <T> void set(MutableLiveData<T> liveData, T value) {
        // setValue is only allowed on the main thread. Elsewhere postValue hands the value over to
        // it, so a call from another thread still works but arrives later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }

    /** The callee rejects: the caller is told with a 3012 message, then the call ends. */
    public void rejectCall() {
        // Sent before cancel, and the send is not awaited, so the page may close before the
        // message is delivered.
        sendSignal("3012");
        cancel();
    }

    /** Sends a call signal about this chat to the peer through IM; the result is not awaited. */
    void sendSignal(String subType) {
        // A null chatId gives the body {"chatId":""}.
        String body = "{\"chatId\":\"" + (chatId != null ? chatId : "") + "\"}";
        // Addressed to the peer's id as text, which is "0" when there is no peer.
        Message message = Message.obtain(getReportPeerId(), Conversation.ConversationType.PRIVATE,
                new CustomMessage("VIDEO_CHAT", subType, body));
        // Passes no callbacks, so a failed send goes unnoticed here.
        RongIMClient.getInstance().sendMessage(message, null, null, null);
    }

    /**
     * The page sets calling, peerReady and accepted; this class only clears them in reset.
     */
    public void setCalling(boolean calling) {
        this.calling = calling;
    }

    public boolean isCalling() {
        return calling;
    }

    public void setPeerReady(boolean peerReady) {
        this.peerReady = peerReady;
    }

    public boolean isPeerReady() {
        return peerReady;
    }

    /** A fake video is taken as accepted without the server. */
    public void markAccepted() {
        accepted = true;
    }

    public boolean isAccepted() {
        return accepted;
    }

    /** Connected starts the duration; disconnected stops it. */
    public void setConnected(boolean value) {
        // Only a change of state stamps a time: a repeated true keeps the first connect time, and
        // a repeated false keeps the first disconnect time.
        if (value && !connected) {
            connectedAt = SystemClock.elapsedRealtime();
            // Cleared so that after a reconnect the duration runs from the new connectedAt until
            // the next disconnect.
            disconnectedAt = 0L;
        } else if (!value && connected) {
            disconnectedAt = SystemClock.elapsedRealtime();
        }
        connected = value;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean wasConnected() {
        return connectedAt > 0L;
    }

    /** Milliseconds the chat was (or is) connected; 0 when it never was. */
    public long getChatDuration() {
        if (connectedAt <= 0L) {
            return 0L;
        }
        // While connected, or if never disconnected, the clock runs to now; after a disconnect it
        // stops at disconnectedAt. For example, connected at 10000 and disconnected at 75000 gives
        // 65000 ms.
        long end = connected || disconnectedAt == 0L ? SystemClock.elapsedRealtime() : disconnectedAt;
        // At least 1, so a call that connected never reports 0, which is reserved for a call that
        // never connected.
        return Math.max(1L, end - connectedAt);
    }

    public void setBalanceInsufficient(boolean value) {
        balanceInsufficient = value;
    }

    public boolean needsRecharge() {
        return balanceInsufficient;
    }

    /** True when the user became a paying user while this call page was open. */
    public boolean hasRecharged() {
        // Only a change from unpaid at init to paid now counts; a user who had already paid at
        // init never counts as recharged.
        return !paidAtStart && isPaid();
    }

    public boolean shouldShowRating() {
        // For example, 65000 ms passes the 60000 ms bound and 59999 ms does not.
        return wasConnected() && getChatDuration() >= RATING_MIN_DURATION;
    }

    public void setLastInteractTime(long time) {
        lastInteractTime = time;
    }

    public long getLastInteractTime() {
        return lastInteractTime;
    }

    public void setEndReason(String reason) {
        endReason = reason;
    }

    public String getEndReason() {
        return endReason;
    }

    /**
     * Each of these logs the same parameter set under its own event name.
     */
    public void onFakeVideoEnded() {
        report("jm_fake_video_end");
    }

    public void reportFakeCallHangUp() {
        report("jm_fake_video_hangup");
    }

    public void reportFakeCallMissed() {
        report("jm_fake_video_missed");
    }

    /** An incoming call that never connected is logged as missed. */
    public void onIncomingCallEnded() {
        // Calls that ended before being accepted are logged too; the reason falls back to jm_other
        // when none was set.
        if (!wasConnected()) {
            CallLogger.logMissedCall(chatId, getPeerId(), endReason != null ? endReason : "jm_other");
        }
    }

    /** Writes the call's record (who, how long, why it ended) before reset() clears it. */
    public void saveRecord() {
        report("jm_call_record");
    }

    private void report(String event) {
        Map<String, Object> params = new HashMap<>();
        // Values are read when the report runs, so a report after reset sends a null chat id and
        // reason and a duration of 0.
        params.put("jm_k_chatid", chatId);
        params.put("jm_k_peerid", getReportPeerId());
        params.put("jm_k_caller", caller);
        params.put("jm_k_duration", getChatDuration());
        params.put("jm_k_reason", endReason);
        Analytics.logEvent(event, params);
    }

    /** Clears the call data. */
    public void reset() {
        // Launch data such as the caller flag, peer, source page, timeout and the loaded
        // background are kept; only the per-call progress is cleared.
        chatId = null;
        chatTime = null;
        calling = false;
        peerReady = false;
        accepted = false;
        connected = false;
        connectedAt = 0L;
        disconnectedAt = 0L;
        balanceInsufficient = false;
        endReason = null;
    }
}
