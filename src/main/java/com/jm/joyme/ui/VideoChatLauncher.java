package com.jm.joyme.ui;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.jm.joyme.utils.ActivityUtils;
import com.jm.joyme.ui.videochat.CallParams;
import com.jm.joyme.ui.videochat.VideoChatCallback;
import com.jm.joyme.ui.videochat.VideoChatJoyMeActivity;

public class VideoChatLauncher {

    /**
     * Outgoing call. The second argument is null and the source is the page name current at call
     * time.
     */
    public static void launchVideoChat(
            Context activity,
            CallParams callParams,
            String peerUserId,
            String resourceType) {
        VideoChatJoyMeActivity.launchOutgoingCall(activity, null, peerUserId, callParams, ActivityUtils.isAppForeground(), resourceType);
    }

    public static void startVideoChat(
            Context activity,
            String fromAvatar,
            CallParams callParams,
            boolean isAccepted,
            VideoChatCallback listener,
            String resourceType) {

        // Passes -1 where startVideoChatWithDuration passes its duration. The last flag is false.
        VideoChatJoyMeActivity.launchIncomingCall(
                activity, fromAvatar, callParams, isAccepted, listener, resourceType, -1, false);
    }

    public static void startVideoChatPrivate(
            Context activity,
            String fromAvatar,
            CallParams callParams,
            boolean isAccepted,
            VideoChatCallback listener,
            String resourceType) {

        // Same as startVideoChat except the final flag is true. It is the only launcher that
        // passes true.
        VideoChatJoyMeActivity.launchIncomingCall(
                activity, fromAvatar, callParams, isAccepted, listener, resourceType, -1, true);
    }

    public static void startVideoChatWithDuration(
            Context activity,
            String fromAvatar,
            CallParams callParams,
            boolean isAccepted,
            VideoChatCallback listener,
            String resourceType,
            long duration) {

        // The only incoming-call launcher that passes a caller-supplied duration.
        VideoChatJoyMeActivity.launchIncomingCall(
                activity, fromAvatar, callParams, isAccepted, listener, resourceType, duration, false);
    }

    public static void launchVideoChatFromFragment(
            FragmentActivity homeActivity,
            String peerId,
            CallParams param) {

        // resourceType is always "" here, unlike launchVideoChat.
        VideoChatJoyMeActivity.launchOutgoingCall(homeActivity, null, peerId, param, ActivityUtils.isAppForeground(), "");
    }

    public static void startVideoChatRoom(
            String roomId,
            String uId,
            boolean isFemale,
            boolean isCaller) {

        // No listener is passed; use startVideoChatRoomWithListener to receive callbacks.
        VideoChatJoyMeActivity.requestAndStartCall(roomId, uId, isFemale, isCaller, null);
    }

    public static void startVideoChatRoomWithListener(
            String roomId,
            String uId,
            boolean isFemale,
            boolean isCaller,
            VideoChatCallback listener) {

        VideoChatJoyMeActivity.requestAndStartCall(roomId, uId, isFemale, isCaller, listener);
    }

    public static void launchVideoChatSimple(
            Context activity,
            String peerUserId,
            CallParams callParams) {
        // Same call as launchVideoChatFromFragment but accepts any Context.
        VideoChatJoyMeActivity.launchOutgoingCall(activity, null, peerUserId, callParams, ActivityUtils.isAppForeground(), "");
    }

}
