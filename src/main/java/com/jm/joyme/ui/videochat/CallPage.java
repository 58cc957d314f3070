/*
 * Declares what a call controller may do to the call page: start or accept a call, ring and stop
 * ringing, start the no-answer timer, hide the calling buttons, follow the server's chat time, and
 * show the no-coin, wallet and call-result dialogs. The controller can check isFinishing before
 * acting on a page that is already closing.
 */
package com.jm.joyme.ui.videochat;

import com.jm.joyme.ui.my.PriceList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** What a CallController does to the call page. */
public interface CallPage {
    /** Sends the start-call request, starts the no-answer timer and the wave. */
    void startCall(CallMode mode);

    void startRinging();

    void stopRinging();

    void startTimeoutTimer();

    void hideCallingButtons();

    /** Accepts the incoming call through the server. */
    void acceptIncomingCall();

    /** Starts following the server's chat time (time-limited calls). */
    void observeChatTime();

    void showNoCoinDialog(PriceList.Price price);

    void showWalletDialog(PriceList.Price price);

    void showCallResultDialog(int type, Function0<Unit> yes, Function0<Unit> no, Function0<Unit> left);

    void finish();

    boolean isFinishing();
}
