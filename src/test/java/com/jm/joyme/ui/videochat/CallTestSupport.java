/*
 * Base class for the video call tests. Before each test it starts a StubServer, signs in user
 * 10001, connects the IM client, routes every received message into MessageDispatcher and creates
 * a home activity beneath the call page. Subclasses launch calls, turn the launched intent into a
 * resumed page with startedCallPage, push peer messages with peerSends, and move time with idle,
 * advance, waitFor and settle. callData exposes the server's call.json, so tests can set coins and
 * limits and read chat states. After each test the dialog controller singleton is released before
 * logout and server stop.
 */
package com.jm.joyme.ui.videochat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.jm.joyme.im.ImTestSupport;
import com.jm.joyme.im.MessageDispatcher;
import com.jm.joyme.im.message.CustomMessage;
import com.jm.joyme.mypage.stats.StatsTestSupport;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.stub.StubServer;
import com.jm.joyme.utils.ActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** The stand-in server, a signed-in user connected to the IM stand-in and helpers for the call page. */
public abstract class CallTestSupport {
    /**
     * These are peer ids that the server's call data answers differently. INCOMING_CHAT names a
     * chat that starts out in state calling in that data.
     */
    static final long PEER_ONLINE = 20001L;
    static final long PEER_OFFLINE = 20002L;
    static final long PEER_BUSY = 20003L;
    static final String INCOMING_CHAT = "in-20001";

    protected StubServer server;
    protected Application app;
    /** A page under the call page, where the after-call dialogs and the next pages show. */
    protected ActivityController<AppCompatActivity> home;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        ActivityUtils.init(app);
        UserManager.User user = new UserManager.User();
        user.userId = "10001";
        user.imToken = "im:10001";
        UserManager.setUser(user);
        // reset is called before connect so that no IM state from an earlier test carries over
        // into this one.
        RongIMClient.getInstance().reset();
        RongIMClient.connect("im:10001", null);
        // the peer's messages reach the app through the IM receive listener
        RongIMClient.setOnReceiveMessageListener((message, left) -> {
            MessageDispatcher.dispatch(message);
            return false;
        });
        // Home is built and resumed before any call, so it is the foreground page. Tests pause and
        // stop it to put the app in the background.
        home = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // Drains the work queued by connecting before the test body runs.
        idle();
    }

    @After
    public void stopServer() {
        VideoChatDialogController.releaseInstance();
        UserManager.logout();
        server.stop();
    }

    /**
     * Returns the object the server answers from, so edits made here apply to its next answer.
     */
    JsonObject callData() {
        return server.data("call.json");
    }

    /** Gives the user coins for the calls (the data's user has none). */
    void giveCoins(long coins) {
        callData().getAsJsonObject("user").addProperty("coins", coins);
    }

    String chatState(String chatId) {
        // Synchronizes on the data object while reading, because the server answers on another
        // thread and changes the chat states.
        synchronized (callData()) {
            return callData().getAsJsonObject("chats").getAsJsonObject(chatId).get("state").getAsString();
        }
    }

    static CallParams params(long peerId, String name) {
        // The avatar address is built from peerId. The other arguments are the same for every
        // test.
        return new CallParams(peerId, name, "http://127.0.0.1/avatar/" + peerId + ".jpg", 1, "US", 24, true);
    }

    /** The call page the last launch asked for, created and resumed. */
    ActivityController<VideoChatJoyMeActivity> startedCallPage() {
        // Takes and removes the next intent the app started, so a test that launches twice must
        // call this once per launch.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no call page started");
        }
        return Robolectric.buildActivity(VideoChatJoyMeActivity.class, intent).setup();
    }

    /** The peer's call message through the IM stand-in. */
    static void peerSends(long peerId, String subType, String body) {
        // Wraps a VIDEO_CHAT CustomMessage of the given subType from the peer and feeds it to the
        // IM client as if it had been received, which reaches the listener set in startServer.
        // idle then runs the dispatched work, so the page has reacted by the time this returns.
        Message message = Message.obtain(String.valueOf(peerId), Conversation.ConversationType.PRIVATE,
                new CustomMessage("VIDEO_CHAT", subType, body));
        RongIMClient.getInstance().receive(message);
        idle();
    }

    static String chatBody(String chatId) {
        // userId is always PEER_ONLINE, whichever peerId sends the body.
        return "{\"chatId\":\"" + chatId + "\",\"userId\":" + PEER_ONLINE + "}";
    }

    static void idle() {
        ImTestSupport.idle();
    }

    static void advance(long millis) {
        // Moves the main looper clock forward and runs the delayed tasks that fall due, so
        // timeouts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (server answers arrive on it), at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        StatsTestSupport.waitUntil("condition", condition);
    }

    /** Lets the server answer what was sent (for answers a test cannot see): 400 ms of idling. */
    static void settle() {
        // Uses real time, not looper time, because server answers come from another thread. It
        // idles every 20 ms for 400 ms and suits tests that check nothing changed, which waitFor
        // cannot show.
        long end = System.currentTimeMillis() + 400L;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops early.
                Thread.currentThread().interrupt();
                return;
            }
        }
        idle();
    }

    /**
     * The payment page opened: the wallet dialog on the page below (paid or unknown billing
     * status) or the VIP page in the container activity (unpaid).
     */
    boolean paymentPageOpened() {
        idle();
        // Checks for either kind of payment prompt. getNextStartedActivity consumes the intent, so
        // a second call sees the following one.
        if (home.get().getSupportFragmentManager().findFragmentByTag("wallet_dialog") instanceof com.jm.joyme.ui.my.WalletDialog) {
            return true;
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        return next != null && next.getComponent() != null
                && com.jm.joyme.ui.guide.MEContainerJoyMeActivity.class.getName().equals(next.getComponent().getClassName());
    }
}
