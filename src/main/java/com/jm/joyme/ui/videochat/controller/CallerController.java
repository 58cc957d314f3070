/*
 * Starts the caller side of a call: it rings, asks for the chat time when the call is limited, and
 * sends the start-call request in NORMAL mode.
 */
package com.jm.joyme.ui.videochat.controller;

import com.jm.joyme.ui.videochat.CallController;
import com.jm.joyme.ui.videochat.CallMode;
import com.jm.joyme.ui.videochat.CallPage;
import com.jm.joyme.ui.videochat.VideoChatViewModel;

/** The caller's call: it rings out and sends the start-call request at once. */
public class CallerController extends CallController {

    public CallerController(CallControllerContext context, CallPage page, VideoChatViewModel viewModel) {
        super(context, page, viewModel);
    }

    @Override
    public void start() {
        page.startRinging();
        requestChatTimeIfLimited();
        // No timeout timer is armed here, unlike in CalleeController.start().
        page.startCall(CallMode.NORMAL);
    }
}
