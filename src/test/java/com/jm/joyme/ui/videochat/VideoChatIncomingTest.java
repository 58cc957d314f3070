/*
 * Tests the callee side of a video call. incoming() launches the call page through startVideoChat,
 * or through startVideoChatPrivate when autoAccept is set, and returns the resumed page. Tests
 * click accept or reject, push peer messages of subtypes 3013 and 3010, or advance the looper.
 * They then check the view model, the chat state on the server, vibration, finishing and the next
 * page. Coins are given first wherever a call must connect, because the data's user has none.
 */
package com.jm.joyme.ui.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;


import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.ui.VideoChatLauncher;
import com.joyme.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The callee's call against the stand-in server and the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoChatIncomingTest extends CallTestSupport {

    /**
     * With autoAccept, a later 3010 for the same chat connects without a click. Without it, that
     * message changes nothing, as the two autoAccept tests show.
     */
    private ActivityController<VideoChatJoyMeActivity> incoming(String chatId, VideoChatCallback type, boolean autoAccept) {
        if (autoAccept) {
            VideoChatLauncher.startVideoChatPrivate(app, chatId, params(PEER_ONLINE, "Lina"), true, type, "jm_test");
        } else {
            VideoChatLauncher.startVideoChat(app, chatId, params(PEER_ONLINE, "Lina"), true, type, "jm_test");
        }
        return startedCallPage();
    }

    private boolean vibrating() {
        // Ringing shows as the shadow state of the application's Vibrator service.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void ringAcceptConnected() {
        giveCoins(120); // two minutes
        // BEINGCALL without autoAccept shows accept and reject, shows the peer's name and starts
        // vibrating.
        VideoChatJoyMeActivity activity = incoming(INCOMING_CHAT, VideoChatCallback.BEINGCALL, false).get();
        assertFalse(activity.viewModel.isCaller());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imv_call_accept).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imv_call_reject).getVisibility());
        assertEquals("Lina", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(vibrating());

        // Accept stops the vibration at once. The connection and the server's chat state follow
        // only after the server answers, which is why the test waits.
        activity.findViewById(R.id.imv_call_accept).performClick();
        assertFalse(vibrating());
        waitFor(() -> activity.viewModel.isConnected());
        assertEquals("connected", chatState(INCOMING_CHAT));
        assertEquals(View.GONE, activity.findViewById(R.id.layer_calling).getVisibility());
        InteractFragment controls = (InteractFragment) activity.getSupportFragmentManager().findFragmentByTag("interact");
        TextView countdown = controls.requireView().findViewById(R.id.tv_countdown);
        // 120 coins give 02:00, which is 60 coins a minute, the same rate as in the outgoing test.
        assertEquals("02:00", countdown.getText().toString());
        // Accept is clickable again once its request has been answered.
        assertTrue(activity.findViewById(R.id.imv_call_accept).isClickable());
    }

    @Test
    public void acceptWithoutCoinsOpensPaymentPage() {
        // Without coins, accept finishes the page without connecting. The chat stays calling and a
        // payment page opens.
        VideoChatJoyMeActivity activity = incoming(INCOMING_CHAT, VideoChatCallback.BEINGCALL, false).get();
        activity.findViewById(R.id.imv_call_accept).performClick();
        waitFor(activity::isFinishing);
        assertEquals("calling", chatState(INCOMING_CHAT));
        idle();
        assertTrue(paymentPageOpened());
    }

    @Test
    public void acceptFailureReenablesAccept() {
        giveCoins(120);
        // in-unknown is absent from call.json, so the accept request fails. Accept is disabled
        // while the request runs and re-enabled after the failure, and the page stays open and
        // unconnected.
        VideoChatJoyMeActivity activity = incoming("in-unknown", VideoChatCallback.BEINGCALL, false).get();
        View accept = activity.findViewById(R.id.imv_call_accept);
        accept.performClick();
        assertFalse(accept.isClickable());
        waitFor(accept::isClickable);
        assertTrue(accept.isClickable());
        assertFalse(activity.isFinishing());
        assertFalse(activity.viewModel.isConnected());
    }

    @Test
    public void rejectEndsThroughViewModel() {
        VideoChatJoyMeActivity activity = incoming(INCOMING_CHAT, VideoChatCallback.BEINGCALL, false).get();
        // Reject ends the call through the view model with end reason common and stops the
        // vibration, without waiting for the server.
        activity.findViewById(R.id.imv_call_reject).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("common", activity.viewModel.getEndReason());
        assertFalse(vibrating());
    }

    @Test
    public void peerCancelForThisChatEnds() {
        VideoChatJoyMeActivity activity = incoming(INCOMING_CHAT, VideoChatCallback.BEINGCALL, false).get();
        // A 3013 for another chat id is ignored. Only the page's own chat id finishes it.
        peerSends(PEER_ONLINE, "3013", chatBody("in-other"));
        assertFalse(activity.isFinishing());
        peerSends(PEER_ONLINE, "3013", chatBody(INCOMING_CHAT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoAcceptOnlyForSameChatId() {
        giveCoins(120);
        VideoChatJoyMeActivity activity = incoming(INCOMING_CHAT, VideoChatCallback.BEINGCALL, true).get();
        // With the flag set, a 3010 for another chat changes nothing. settle gives any request
        // time to reach the server before the state is read.
        peerSends(PEER_ONLINE, "3010", chatBody("in-other"));
        settle();
        assertEquals("calling", chatState(INCOMING_CHAT));
        assertFalse(activity.viewModel.isConnected());
        peerSends(PEER_ONLINE, "3010", chatBody(INCOMING_CHAT));
        waitFor(() -> activity.viewModel.isConnected());
        assertEquals("connected", chatState(INCOMING_CHAT));
    }

    @Test
    public void autoAcceptIgnoredWithoutTheLaunchFlag() {
        giveCoins(120);
        VideoChatJoyMeActivity activity = incoming(INCOMING_CHAT, VideoChatCallback.BEINGCALL, false).get();
        peerSends(PEER_ONLINE, "3010", chatBody(INCOMING_CHAT));
        settle();
        assertEquals("calling", chatState(INCOMING_CHAT));
    }

    @Test
    public void quietTimeInBackgroundDropsTheCall() {
        UserManager.User user = UserManager.getUser();
        user.quietStart = 0;
        user.quietEnd = 24; // the whole day is quiet
        // With home stopped the app is in the background. A call during quiet hours then starts no
        // page.
        home.pause().stop();
        VideoChatLauncher.startVideoChat(app, INCOMING_CHAT, params(PEER_ONLINE, "Lina"), false,
                VideoChatCallback.BEINGCALL, "jm_test");
        assertNull(shadowOf(app).getNextStartedActivity());

        // in the foreground it rings as usual
        home.start().resume();
        // Once home has resumed, the same launch starts the call page.
        VideoChatLauncher.startVideoChat(app, INCOMING_CHAT, params(PEER_ONLINE, "Lina"), true,
                VideoChatCallback.BEINGCALL, "jm_test");
        assertTrue(startedCallPage().get() != null);
    }

    @Test
    public void newIncomingCallClosesTheOpenCallPage() {
        // A second incoming launch finishes the call page that is already open.
        VideoChatJoyMeActivity first = incoming(INCOMING_CHAT, VideoChatCallback.BEINGCALL, false).get();
        VideoChatLauncher.startVideoChat(app, INCOMING_CHAT, params(PEER_ONLINE, "Lina"), true,
                VideoChatCallback.BEINGCALL, "jm_test");
        idle();
        assertTrue(first.isFinishing());
    }

    @Test
    public void noAnswerEndsTheIncomingCall() {
        giveCoins(120);
        VideoChatJoyMeActivity activity = incoming(INCOMING_CHAT, VideoChatCallback.BEINGCALL, false).get();
        // Just past DEFAULT_CALL_TIMEOUT the ringing page finishes, even though the user has
        // coins.
        advance(VideoChatViewModel.DEFAULT_CALL_TIMEOUT + 100);
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fakeVideoEndsAfterTwentySecondsThenOpensProfile() {
        // CALL_FAKE_VIDEO needs no chat id and shows the free-call tip. Accept connects after a
        // plain idle, with no wait for the server.
        ActivityController<VideoChatJoyMeActivity> page = incoming(null, VideoChatCallback.CALL_FAKE_VIDEO, false);
        VideoChatJoyMeActivity activity = page.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_freecall_tip).getVisibility());
        activity.findViewById(R.id.imv_call_accept).performClick();
        idle();
        assertTrue(activity.viewModel.isConnected());
        // At 19.9 s the page is still open and at 20.1 s it has finished. The next intent, read
        // after destroy, targets MEContainerJoyMeActivity.
        advance(19_900);
        assertFalse(activity.isFinishing());
        advance(200);
        assertTrue(activity.isFinishing());
        page.pause().stop().destroy();
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jm.joyme.ui.guide.MEContainerJoyMeActivity", next.getComponent().getClassName());
    }

    @Test
    public void seduceAcceptOpensPaymentPage() {
        // With no coins given, accepting BEINGCALL_SEDUCE finishes the page at once and opens a
        // payment page.
        VideoChatJoyMeActivity activity = incoming(null, VideoChatCallback.BEINGCALL_SEDUCE, false).get();
        activity.findViewById(R.id.imv_call_accept).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(paymentPageOpened());
    }

    @Test
    public void callingGuideAcceptStartsAnOutgoingCall() {
        giveCoins(600);
        // Accepting CALLING_GUIDE turns the page into a caller. The server creates a chat in state
        // calling and accept disappears.
        VideoChatJoyMeActivity activity = incoming(null, VideoChatCallback.CALLING_GUIDE, false).get();
        activity.findViewById(R.id.imv_call_accept).performClick();
        waitFor(() -> activity.viewModel.getChatId() != null);
        assertEquals("calling", chatState(activity.viewModel.getChatId()));
        assertEquals(View.GONE, activity.findViewById(R.id.imv_call_accept).getVisibility());
    }
}
