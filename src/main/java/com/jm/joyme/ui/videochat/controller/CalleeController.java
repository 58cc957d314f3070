/*
 * Starts the callee side of a call: it rings, asks for the chat time when the call is limited, and
 * then arms the page's timeout timer.
 */
package com.jm.joyme.ui.videochat.controller;

import com.jm.joyme.ui.videochat.CallController;
import com.jm.joyme.ui.videochat.CallPage;
import com.jm.joyme.ui.videochat.VideoChatViewModel;

/**
 * The callee's call: it rings (and vibrates) with accept and reject until answered, the peer
 * gives up or the timeout ends it. An auto-accept call waits for the peer's 3010 message.
 */
public class CalleeController extends CallController {

    public CalleeController(CallControllerContext context, CallPage page, VideoChatViewModel viewModel) {
        super(context, page, viewModel);
    }

    @Override
    public void start() {
        // Ringing starts first and the timeout timer last; start() itself never sends the
        // start-call request, unlike the caller's.
        page.startRinging();
        requestChatTimeIfLimited();
        page.startTimeoutTimer();
    }
}
