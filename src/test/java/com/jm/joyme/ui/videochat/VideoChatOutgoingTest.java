/*
 * Tests the caller side of a video call and the after-call dialog controller. call() launches
 * through launchVideoChatSimple from the home page and returns the resumed call page. The server's
 * answer for the peer id decides whether the call rings, fails with a toast, needs a recharge or
 * hits the daily limit. The later tests drive VideoChatDialogController directly: open registers a
 * chat, update supplies three flags about how the call ended, and a 3014 peer message carries the
 * server's result. A waiter thread parked on the controller's lock and condition shows a dialog
 * only when both have arrived for the chat it waits on, and not after five seconds have passed.
 * waiterParked lets a test wait until that thread is really inside await.
 */
package com.jm.joyme.ui.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jm.joyme.ui.VideoChatLauncher;
import com.joyme.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The caller's call against the stand-in server and the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoChatOutgoingTest extends CallTestSupport {

    private ActivityController<VideoChatJoyMeActivity> call(long peerId, String name) {
        VideoChatLauncher.launchVideoChatSimple(home.get(), "jm_like_me", params(peerId, name));
        return startedCallPage();
    }

    private static VideoChatDialogController controller() {
        // Reads the private static singleton by reflection, so the test can reach its lock and
        // condition.
        return ReflectionHelpers.getStaticField(VideoChatDialogController.class, "instance");
    }

    /** The controller's waiting thread has parked in await(), where results wake it. */
    private boolean waiterParked() {
        VideoChatDialogController c = controller();
        // hasWaiters may only be called while holding the lock, otherwise it throws
        // IllegalMonitorStateException. It returns true only while a thread is inside await on
        // that condition.
        c.lock.lock();
        try {
            return c.lock.hasWaiters(c.condition);
        } finally {
            c.lock.unlock();
        }
    }

    @Test
    public void startPeerAcceptConnectHangUpAndAfterCallDialog() {
        giveCoins(600); // ten minutes at 60 coins a minute
        ActivityController<VideoChatJoyMeActivity> page = call(PEER_ONLINE, "Lina");
        VideoChatJoyMeActivity activity = page.get();
        assertTrue(activity.viewModel.isCaller());
        assertEquals("Lina", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("US", ((TextView) activity.findViewById(R.id.tv_country)).getText().toString());
        // The wave animates while the call rings and stops once it connects.
        CallWaveView wave = activity.findViewById(R.id.wave_view);
        assertEquals(View.VISIBLE, wave.getVisibility());
        assertTrue(wave.isWaving());

        // The server creates the chat after the launch, and in a fresh server the first chat is
        // chat-1.
        waitFor(() -> activity.viewModel.getChatId() != null);
        String chatId = activity.viewModel.getChatId();
        assertEquals("chat-1", chatId);
        assertTrue(activity.viewModel.isCalling());
        assertTrue(activity.viewModel.isPeerReady());
        assertEquals("calling", chatState(chatId));

        // the calling tip after 3.5 s
        assertEquals(View.GONE, activity.findViewById(R.id.tv_call_tip).getVisibility());
        // The tip is posted 3.5 s after the call starts and names the peer.
        advance(3500);
        TextView tip = activity.findViewById(R.id.tv_call_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("Calling Lina…", tip.getText().toString());

        // the peer accepts: the caller reports the connection and the call connects
        peerSends(PEER_ONLINE, "3011", chatBody(chatId));
        // The caller reports the connection to the server, and that turns the chat state to
        // connected.
        waitFor(() -> "connected".equals(chatState(chatId)));
        assertEquals(View.GONE, activity.findViewById(R.id.layer_calling).getVisibility());
        assertFalse(wave.isWaving());
        assertTrue(activity.viewModel.isConnected());
        // The media fragment receives the same chat id as the view model.
        VideoChatFragment media = (VideoChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fgmt_videochat);
        assertEquals(chatId, media.getChatId());
        InteractFragment controls = (InteractFragment) activity.getSupportFragmentManager().findFragmentByTag("interact");
        assertTrue(controls.isChatStarted());
        TextView countdown = controls.requireView().findViewById(R.id.tv_countdown);
        // 600 coins at 60 a minute give 10:00, and one second later the countdown reads 09:59.
        assertEquals("10:00", countdown.getText().toString());
        advance(1000);
        assertEquals("09:59", countdown.getText().toString());

        // a no-answer timeout can no longer end the connected call
        advance(40_000);
        assertFalse(activity.isFinishing());

        // hang up
        controls.requireView().findViewById(R.id.imv_hangup).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // The page is destroyed before the 3014 arrives, so the after-call dialog has to show on
        // the home page beneath it.
        page.pause().stop().destroy();

        // both results in (call state, then the server's 3014): the after-call dialog shows
        peerSends(PEER_ONLINE, "3014", "{\"chatId\":\"" + chatId + "\",\"isFree\":false}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The after-call dialog is an AlertDialog titled evaluate_title.
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.evaluate_title), title.getText().toString());
    }

    @Test
    public void peerOfflineEndsWithToast() {
        giveCoins(600);
        // PEER_OFFLINE, PEER_BUSY and any other peer each end the call with a different failure
        // toast.
        VideoChatJoyMeActivity activity = call(PEER_OFFLINE, "Maya").get();
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.call_fail_peer_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void peerBusyEndsWithToast() {
        giveCoins(600);
        VideoChatJoyMeActivity activity = call(PEER_BUSY, "Sofia").get();
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.call_fail_peer_busy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherFailureEndsWithToast() {
        giveCoins(600);
        // 20999 is neither of the known failing peers, so the call ends with the generic failure
        // toast.
        VideoChatJoyMeActivity activity = call(20999L, "Nobody").get();
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.call_fail_expt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void balanceShortOpensPaymentPageAfterTwoSeconds() {
        // the data's user has no coins
        ActivityController<VideoChatJoyMeActivity> page = call(PEER_ONLINE, "Lina");
        VideoChatJoyMeActivity activity = page.get();
        // the shortfall reply drops the calling tip
        waitFor(() -> !ReflectionHelpers.<android.os.Handler>getField(activity, "handler")
                .hasCallbacks(ReflectionHelpers.getField(activity, "tipTask")));
        assertNull(activity.viewModel.getChatId());
        // The page finishes two seconds after the shortfall reply: it is still open at 1.9 s and
        // finishing at 2.0 s.
        advance(1900);
        assertFalse(activity.isFinishing());
        // the tip (3.5 s) was dropped by the shortfall
        assertEquals(View.GONE, activity.findViewById(R.id.tv_call_tip).getVisibility());
        advance(100);
        assertTrue(activity.isFinishing());
        // needsRecharge is set along with finishing, and a payment page then opens.
        assertTrue(activity.viewModel.needsRecharge());
        idle();
        assertTrue(paymentPageOpened());
        // Even well past the 3.5 s mark the tip stays hidden.
        advance(2000);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_call_tip).getVisibility());
    }

    @Test
    public void callLimitedEndsAndShowsNoticeOnNextPage() {
        giveCoins(600);
        // Setting callsToday to 20 in the data makes the server refuse the call. The notice with
        // call_limit_tip shows as an AlertDialog only after the call page is destroyed.
        callData().getAsJsonObject("user").addProperty("callsToday", 20);
        ActivityController<VideoChatJoyMeActivity> page = call(PEER_ONLINE, "Lina");
        VideoChatJoyMeActivity activity = page.get();
        waitFor(activity::isFinishing);
        page.pause().stop().destroy();
        idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof AlertDialog);
        assertTrue(notice.isShowing());
        TextView message = notice.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.call_limit_tip), message.getText().toString());
    }

    @Test
    public void noAnswerSendsTimeoutAndEnds() {
        giveCoins(600);
        VideoChatJoyMeActivity activity = call(PEER_ONLINE, "Lina").get();
        waitFor(() -> activity.viewModel.getChatId() != null);
        // 100 ms before DEFAULT_CALL_TIMEOUT the page is still open. 100 ms after it, the page has
        // finished with the no_one_answers toast and end reason timeout.
        advance(VideoChatViewModel.DEFAULT_CALL_TIMEOUT - 100);
        assertFalse(activity.isFinishing());
        advance(200);
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.no_one_answers), ShadowToast.getTextOfLatestToast());
        assertEquals("timeout", activity.viewModel.getEndReason());
    }

    @Test
    public void peerRejectForOtherChatIsIgnored() {
        giveCoins(600);
        VideoChatJoyMeActivity activity = call(PEER_ONLINE, "Lina").get();
        waitFor(() -> activity.viewModel.getChatId() != null);
        // A 3012 for another chat id is ignored, while one for the current chat finishes the page.
        peerSends(PEER_ONLINE, "3012", chatBody("chat-other"));
        assertFalse(activity.isFinishing());
        peerSends(PEER_ONLINE, "3012", chatBody(activity.viewModel.getChatId()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void peerTimeoutAndRushFailureEnd() {
        giveCoins(600);
        VideoChatJoyMeActivity first = call(PEER_ONLINE, "Lina").get();
        waitFor(() -> first.viewModel.getChatId() != null);
        // A 3001 for the current chat ends the first call.
        peerSends(PEER_ONLINE, "3001", chatBody(first.viewModel.getChatId()));
        assertTrue(first.isFinishing());

        VideoChatJoyMeActivity second = call(PEER_ONLINE, "Lina").get();
        waitFor(() -> second.viewModel.getChatId() != null);
        // A 5003 with an empty body ends the second call, so that subtype does not check any chat
        // id.
        peerSends(PEER_ONLINE, "5003", "{}");
        assertTrue(second.isFinishing());
    }

    @Test
    public void dialogControllerLetsGoAfterFiveSeconds() {
        CallParams peer = params(PEER_ONLINE, "Lina");
        // Only update arrives, and then 5 s pass with no 3014. The controller stops waiting, so a
        // late 3014 shows nothing: the latest dialog is null both before and after.
        VideoChatDialogController.open("chat-x", peer);
        VideoChatDialogController.update(true, false, false);
        advance(5000);
        idle();
        Dialog before = ShadowDialog.getLatestDialog();
        peerSends(PEER_ONLINE, "3014", "{\"chatId\":\"chat-x\",\"isFree\":false}");
        for (int i = 0; i < 10; i++) {
            advance(50);
        }
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(before);
    }

    @Test
    public void anEarlierCallsTimeoutLeavesTheNextCallsDialog() {
        // chat-a receives its update, then chat-b is opened and its waiter parks. Advancing 5 s
        // must not stop chat-b from waiting, so its own 3014 and update still show a dialog.
        VideoChatDialogController.open("chat-a", params(PEER_ONLINE, "Lina"));
        VideoChatDialogController.update(true, false, false);
        VideoChatDialogController.open("chat-b", params(PEER_ONLINE, "Lina"));
        waitFor(this::waiterParked);
        advance(5000);
        peerSends(PEER_ONLINE, "3014", "{\"chatId\":\"chat-b\",\"isFree\":false}");
        VideoChatDialogController.update(true, false, false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void dialogControllerShowsResultsThatCameBeforeItWaited() {
        VideoChatDialogController.open("chat-q", params(PEER_ONLINE, "Lina"));
        VideoChatDialogController c = controller();
        c.lock.lock(); // keeps the waiter from parking until both results are in
        try {
            VideoChatDialogController.update(true, false, false);
            peerSends(PEER_ONLINE, "3014", "{\"chatId\":\"chat-q\",\"isFree\":false}");
        } finally {
            c.lock.unlock();
        }
        // Both results were recorded before the waiter could park, so it must find them already
        // present instead of waiting for a signal.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void dialogControllerWaitsForBothResults() {
        CallParams peer = params(PEER_ONLINE, "Lina");
        VideoChatDialogController.open("chat-y", peer);
        waitFor(this::waiterParked); // before any result arrives, as during a call
        peerSends(PEER_ONLINE, "3014", "{\"chatId\":\"chat-y\",\"isFree\":false}");
        // A 3014 alone, with half a second of looper time, shows nothing. The dialog appears only
        // after update.
        for (int i = 0; i < 10; i++) {
            advance(50);
        }
        assertNull(ShadowDialog.getLatestDialog());
        VideoChatDialogController.update(true, false, false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void endedShortOfBalanceShowsFollowDialog() {
        VideoChatDialogController.open("chat-z", params(PEER_ONLINE, "Lina"));
        waitFor(this::waiterParked);
        // An update with the second flag set, together with a paid 3014, shows the follow dialog
        // with the peer's name and llayout_follow.
        VideoChatDialogController.update(false, true, false);
        peerSends(PEER_ONLINE, "3014", "{\"chatId\":\"chat-z\",\"isFree\":false}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.tv_name);
        assertEquals("Lina", name.getText().toString());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.llayout_follow));
    }

    @Test
    public void freeChatShowsFreeCallTip() {
        VideoChatDialogController.open("chat-f", params(PEER_ONLINE, "Lina"));
        waitFor(this::waiterParked);
        // With isFree true, the message is free_call_tip. Here the 3014 comes before the update,
        // the reverse of the previous test.
        peerSends(PEER_ONLINE, "3014", "{\"chatId\":\"chat-f\",\"isFree\":true}");
        VideoChatDialogController.update(true, false, false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.free_call_tip), message.getText().toString());
    }

    @Test
    public void requestAndStartCallLoadsThePeerThenCalls() {
        giveCoins(600);
        // The page starts only after the peer is loaded from the server. peekNextStartedActivity
        // waits for it without consuming the intent that startedCallPage then takes.
        VideoChatLauncher.startVideoChatRoom(String.valueOf(PEER_ONLINE), "jm_room", true, true);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        VideoChatJoyMeActivity activity = startedCallPage().get();
        assertTrue(activity.viewModel.isCaller());
        // The nickname comes from the server's peer data, since this launch passed only the peer
        // id.
        assertEquals("Lina", activity.viewModel.getPeerUser().nickname);
        assertEquals("jm_room", activity.viewModel.getFromPage());
        waitFor(() -> activity.viewModel.getChatId() != null);
    }
}
