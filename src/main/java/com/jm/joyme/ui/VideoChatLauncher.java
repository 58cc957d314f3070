/*
 * Provides static entry points into VideoChatJoyMeActivity. Outgoing calls go through
 * launchOutgoingCall with a null second argument and the app-foreground state read from
 * ActivityUtils at call time. Incoming calls go through launchIncomingCall, which defaults to
 * duration -1 and a private flag of false unless the variant overrides them. Calls by user id go
 * through requestAndStartCall.
 */
package com.jm.joyme.ui;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.jm.joyme.utils.ActivityUtils;
import com.jm.joyme.ui.videochat.CallParams;
import com.jm.joyme.ui.videochat.VideoChatCallback;
import com.jm.joyme.ui.videochat.VideoChatJoyMeActivity;

public class VideoChatLauncher {

    /**
     * Outgoing call that forwards the caller's preCallFrom unchanged.
     */
    public static void launchVideoChat(
            Context context,
            CallParams callParams,
            String fromPage,
            String preCallFrom) {
        VideoChatJoyMeActivity.launchOutgoingCall(context, null, fromPage, callParams, ActivityUtils.isAppForeground(), preCallFrom);
    }

    public static void startVideoChat(
            Context context,
            String chatId,
            CallParams callParams,
            boolean isForeground,
            VideoChatCallback callType,
            String fromPage) {

        // Passes duration -1 and private false, the two values that startVideoChatWithDuration and
        // startVideoChatPrivate override.
        VideoChatJoyMeActivity.launchIncomingCall(
                context, chatId, callParams, isForeground, callType, fromPage, -1, false);
    }

    public static void startVideoChatPrivate(
            Context context,
            String chatId,
            CallParams callParams,
            boolean isForeground,
            VideoChatCallback callType,
            String fromPage) {

        // Identical to startVideoChat except that the final private flag is true.
        VideoChatJoyMeActivity.launchIncomingCall(
                context, chatId, callParams, isForeground, callType, fromPage, -1, true);
    }

    public static void startVideoChatWithDuration(
            Context context,
            String chatId,
            CallParams callParams,
            boolean isForeground,
            VideoChatCallback callType,
            String fromPage,
            long duration) {

        // Same as startVideoChat, but the caller's duration replaces -1.
        VideoChatJoyMeActivity.launchIncomingCall(
                context, chatId, callParams, isForeground, callType, fromPage, duration, false);
    }

    public static void launchVideoChatFromFragment(
            FragmentActivity homeActivity,
            String fromPage,
            CallParams param) {

        // preCallFrom is always "" here, unlike launchVideoChat.
        VideoChatJoyMeActivity.launchOutgoingCall(homeActivity, null, fromPage, param, ActivityUtils.isAppForeground(), "");
    }

    public static void startVideoChatRoom(
            String userId,
            String fromPage,
            boolean showFailToast,
            boolean launchOutgoing) {

        // No call type is passed; use startVideoChatRoomWithListener to pass one.
        VideoChatJoyMeActivity.requestAndStartCall(userId, fromPage, showFailToast, launchOutgoing, null);
    }

    public static void startVideoChatRoomWithListener(
            String userId,
            String fromPage,
            boolean showFailToast,
            boolean launchOutgoing,
            VideoChatCallback callType) {

        // Same request as startVideoChatRoom, with the caller's callback passed in.
        VideoChatJoyMeActivity.requestAndStartCall(userId, fromPage, showFailToast, launchOutgoing, callType);
    }

    /**
     * Same call as launchVideoChatFromFragment, but it accepts any Context instead of a
     * FragmentActivity.
     */
    public static void launchVideoChatSimple(
            Context context,
            String fromPage,
            CallParams callParams) {
        VideoChatJoyMeActivity.launchOutgoingCall(context, null, fromPage, callParams, ActivityUtils.isAppForeground(), "");
    }

}
