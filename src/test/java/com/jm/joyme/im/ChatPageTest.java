/*
 * Robolectric tests of the one-to-one chat page, each opening it for a peer id and driving its
 * input, follow and video buttons. The tests then check the list, the local ConversationStore, the
 * EventBus codes recorded by ImTestSupport and the server's data. Signed out, the page works on
 * the local store; after signIn() it goes through the IM client, whose receive() plays a peer's
 * message.
 */
package com.jm.joyme.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.jm.joyme.im.event.ConversationEvents;
import com.jm.joyme.im.model.ConversationArgs;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.ui.videochat.VideoChatJoyMeActivity;
import com.joyme.chat.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatPageTest extends ImTestSupport {

    private ConversationJoyMeActivity open(String targetId, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationJoyMeActivity.class);
        intent.putExtra(ConversationJoyMeActivity.EXTRA_TARGET_ID, targetId);
        intent.putExtra(ConversationJoyMeActivity.EXTRA_TITLE, title);
        intent.putExtra(ConversationJoyMeActivity.EXTRA_FROM_PAGE, "test");
        // launch registers the controller so the page is destroyed after the test; idle() then
        // runs the posted load so the list is filled before any assertion.
        ConversationJoyMeActivity page = launch(ConversationJoyMeActivity.class, intent);
        idle();
        return page;
    }

    private static RecyclerView list(ConversationJoyMeActivity page) {
        return page.findViewById(R.id.rv_chat_list);
    }

    private static void send(ConversationJoyMeActivity page, String text) {
        ((EditText) page.findViewById(R.id.conversation_edt)).setText(text);
        page.findViewById(R.id.conversation_send).performClick();
    }

    private static String rowText(ConversationJoyMeActivity page, int position) {
        // row() lays the list out first, so the holder for that position exists.
        return ((TextView) row(list(page), position).findViewById(R.id.chat_msg_text)).getText().toString();
    }

    /**
     * EventBus calls only public subscriber methods, so the recorder is a public static class that
     * collects every follow event while it is registered.
     */
    public static class FollowRecorder {
        final List<ConversationEvents.FollowEventMessage> follows = new ArrayList<>();

        @Subscribe
        public void onFollow(ConversationEvents.FollowEventMessage m) {
            follows.add(m);
        }
    }

    @Test
    public void startPassesTheConversation() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConversationJoyMeActivity.start(app,
                new ConversationArgs(Conversation.obtain(Conversation.ConversationType.PRIVATE, "2001", "Luna")), "jm_test");
        // Robolectric records the start instead of opening the page, so the intent can be read
        // back: the target id comes from the conversation and the from-page passes through
        // unchanged.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ConversationJoyMeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra(ConversationJoyMeActivity.EXTRA_TARGET_ID));
        assertEquals("jm_test", next.getStringExtra(ConversationJoyMeActivity.EXTRA_FROM_PAGE));
    }

    @Test
    public void loggedOutSendsATextAndShowsIt() {
        // Seeded before opening, so the page starts with one row and the sent text lands at
        // position 1.
        ConversationStore.sendText(com.jm.joyme.im.model.MessageType.TEXT, true, "2001", "earlier");
        ConversationJoyMeActivity page = open("2001", "Luna");
        assertEquals("Luna", ((TextView) page.findViewById(R.id.common_toolbar_title)).getText().toString());
        assertEquals(1, list(page).getAdapter().getItemCount());

        send(page, "hello there");
        idle();
        assertEquals(2, list(page).getAdapter().getItemCount());
        assertEquals("hello there", rowText(page, 1));
        assertEquals("", ((EditText) page.findViewById(R.id.conversation_edt)).getText().toString());
        assertEquals(2, ConversationStore.getMessages("2001").size());
        // Sending has to post both integer events 1 and 2 on the EventBus; their order is not
        // checked.
        assertTrue(events.contains(1) && events.contains(2));
    }

    @Test
    public void titleComesFromTheServerWhenTheConversationHasNone() {
        // With a null title the page asks the server for the peer's name, and waitFor runs the
        // main looper until it shows.
        ConversationJoyMeActivity page = open("4001", null);
        TextView title = page.findViewById(R.id.common_toolbar_title);
        waitFor(() -> "Wendy".contentEquals(title.getText()));
    }

    @Test
    public void loggedInSendsThroughImAndShowsThePeersMessages() {
        // Signing in first makes the page send through the IM client, so nothing is written to the
        // local store for this peer and the list starts empty.
        signIn();
        ConversationJoyMeActivity page = open("2002", "Maya");
        assertEquals(0, list(page).getAdapter().getItemCount());

        send(page, "hi Maya");
        // The sent row appears through the IM callback, so it needs polling rather than a single
        // idle.
        waitFor(() -> list(page).getAdapter().getItemCount() == 1);
        assertEquals("hi Maya", rowText(page, 0));
        assertTrue(ConversationStore.getMessages("2002").isEmpty());

        // the peer answers through the IM stand-in
        RongIMClient.getInstance().receive(Message.obtain("2002", Conversation.ConversationType.PRIVATE,
                TextMessage.obtain("hello you")));
        waitFor(() -> list(page).getAdapter().getItemCount() == 2);
        assertEquals("hello you", rowText(page, 1));
    }

    @Test
    public void followReachesTheServerAndHidesTheButton() {
        FollowRecorder subscriber = new FollowRecorder();
        List<ConversationEvents.FollowEventMessage> follows = subscriber.follows;
        // Registered before the page opens so no follow event is missed; the finally block
        // unregisters it so later tests get no follow events.
        EventBus.getDefault().register(subscriber);
        try {
            ConversationJoyMeActivity page = open("2003", "Nina");
            View follow = page.findViewById(R.id.llayout_follow);
            assertEquals(View.VISIBLE, follow.getVisibility());
            follow.performClick();
            waitFor(() -> follow.getVisibility() == View.GONE);
            boolean found = false;
            // The follow has to reach the server, whose myCollects list in stats.json must then
            // contain the peer id.
            for (JsonElement e : server.data("stats.json").getAsJsonArray("myCollects")) {
                found |= "2003".equals(e.getAsJsonObject().get("userId").getAsString());
            }
            assertTrue(found);
            assertEquals(1, follows.size());
            assertEquals("2003", follows.get(0).event.userId);
            assertTrue(PrefsStore.getBoolean("k_follow_success", false));

            // a page opened later knows the peer is followed
            ConversationJoyMeActivity again = open("2003", "Nina");
            View follow2 = again.findViewById(R.id.llayout_follow);
            // The second page learns the follow state asynchronously, so the button is polled
            // until it hides.
            waitFor(() -> follow2.getVisibility() == View.GONE);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    @Test
    public void videoButtonStartsAnOutgoingCall() {
        ConversationJoyMeActivity page = open("2001", "Luna");
        page.findViewById(R.id.conversation_video).performClick();
        idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoChatJoyMeActivity.class.getName(), next.getComponent().getClassName());
        // callSourcePage launches the call page with a /call/start route that records fromPage and
        // then fails the call. The source page is read without a call going ahead, and it has to
        // be the chat page's own value, not the one given to open().
        assertEquals("jm_chat_page", callSourcePage(next));
    }
}
