/*
 * Opens VipFragment inside MEContainerJoyMeActivity for a result, passing the caller's bundle and
 * request code through unchanged. The openProfile and openProfile2 overloads cover conversation,
 * video-chat and general FragmentActivity hosts. Every one of them makes the same startForResult
 * call, so which overload is picked changes nothing about the page that opens.
 */
package com.jm.joyme.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.jm.joyme.im.ConversationJoyMeActivity;
import com.jm.joyme.ui.guide.MEContainerJoyMeActivity;
import com.jm.joyme.ui.my.VipFragment;
import com.jm.joyme.ui.videochat.VideoChatJoyMeActivity;

public class ProfilePageLauncher {
    public static void openProfile(
            ConversationJoyMeActivity activity,
            Bundle bundle,
            int requestCode) {

        MEContainerJoyMeActivity.startForResult(
                activity, VipFragment.class, bundle, requestCode);

    }

    public static void openProfile2(
            ConversationJoyMeActivity activity,
            Bundle bundle,
            int requestCode) {

        MEContainerJoyMeActivity.startForResult(
                activity, VipFragment.class, bundle, requestCode);

    }

    /**
     * Java picks the overload by the argument's static type, so a caller holding only a
     * FragmentActivity lands here, with the same result as the others.
     */
    public static void openProfile(
            FragmentActivity homeActivity,
            Bundle bundle,
            int requestCode) {

        MEContainerJoyMeActivity.startForResult(
                homeActivity, VipFragment.class, bundle, requestCode);

    }

    public static void openProfile(
            VideoChatJoyMeActivity activity,
            Bundle bundle,
            int requestCode) {

        MEContainerJoyMeActivity.startForResult(
                activity, VipFragment.class, bundle, requestCode);

    }

    public static void openProfile2(
            VideoChatJoyMeActivity activity,
            Bundle bundle,
            int requestCode) {

        MEContainerJoyMeActivity.startForResult(
                activity, VipFragment.class, bundle, requestCode);

    }

    public static void openProfile2(
            FragmentActivity homeActivity,
            Bundle bundle,
            int requestCode) {

        MEContainerJoyMeActivity.startForResult(
                homeActivity, VipFragment.class, bundle, requestCode);

    }

}
