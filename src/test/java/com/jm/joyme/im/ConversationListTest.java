/*
 * Robolectric tests of the conversation list fragment in a plain FragmentActivity. Each test seeds
 * messages in the local ConversationStore or through the IM client, opens the fragment, then
 * checks row order, texts, unread badges, pin and delete through the long-press dialog, and where
 * taps lead. Signed out, rows come from the local store; signed in, the IM and local conversations
 * of one peer merge into a single row. Names arrive later from the server, so those checks poll.
 */
package com.jm.joyme.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jm.joyme.greendao.ChatRecord;
import com.jm.joyme.greendao.ChatRecordDao;
import com.jm.joyme.im.event.ConversationEvents;
import com.jm.joyme.im.message.ConversationListFragment;
import com.jm.joyme.im.model.MessageType;
import com.jm.joyme.ui.baby.BabyInfoJoyMeActivity;
import com.joyme.chat.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest extends ImTestSupport {

    private ConversationListFragment fragment;
    private FragmentActivity activity;

    /**
     * Called after seeding, so the fragment's first load already sees the messages.
     */
    private void open() {
        fragment = new ConversationListFragment();
        activity = host(fragment);
    }

    private RecyclerView list() {
        return fragment.getView().findViewById(R.id.conversation_list_rc);
    }

    private int count() {
        return list().getAdapter().getItemCount();
    }

    private String text(int position, int id) {
        return ((TextView) row(list(), position).findViewById(id)).getText().toString();
    }

    /**
     * Hands the IM client a private text as if the peer had sent it.
     */
    private static void peerSays(String peer, String text) {
        RongIMClient.getInstance().receive(Message.obtain(peer, Conversation.ConversationType.PRIVATE,
                TextMessage.obtain(text)));
    }

    /**
     * A few milliseconds between sends give consecutive messages different times, which fixes the
     * newest-first order. An interrupt is rethrown unchecked so callers need no throws clause.
     */
    private static void sleep() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void loggedOutListsTheLocalConversationsWithServerExtras() {
        ConversationStore.sendText(MessageType.TEXT, true, "2002", "older");
        sleep();
        ConversationStore.sendText(MessageType.TEXT, true, "2001", "newer");
        open();
        assertEquals(2, count());
        assertEquals("newer", text(0, R.id.chat_item_content));
        // names arrive with the server's extras
        waitFor(() -> "Luna".equals(text(0, R.id.chat_item_name)));
        assertEquals("Maya", text(1, R.id.chat_item_name));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.chat_empty_view).getVisibility());
    }

    @Test
    public void emptyViewWithoutConversations() {
        open();
        assertEquals(0, count());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.chat_empty_view).getVisibility());
    }

    @Test
    public void loggedInMergesImWithLocal() {
        // local: 2001 with 2 unread, 2002 pinned (local only), 2003 newest (local only)
        ConversationStore.sendText(MessageType.TEXT, false, "2001", "l1");
        ConversationStore.sendText(MessageType.TEXT, false, "2001", "l2");
        ConversationStore.sendText(MessageType.TEXT, true, "2002", "pinned local");
        ConversationStore.setTop("2002", true);
        signIn();
        sleep();
        // IM: 2001 with 3 unread, 4001 with 1
        peerSays("2001", "a");
        peerSays("2001", "b");
        peerSays("2001", "c");
        sleep();
        peerSays("4001", "w");
        sleep();
        ConversationStore.sendText(MessageType.TEXT, true, "2003", "newest local");

        // Five seeds cover four peers: 2001 exists both locally and in IM and must merge into one
        // row, so four rows are expected. That row shows c, the IM message, since it came after
        // the local l2.
        open();
        waitFor(() -> count() == 4);
        List<String> order = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            order.add(((TextView) row(list(), i).findViewById(R.id.chat_item_content)).getText().toString());
        }
        // pinned first, then newest first
        assertEquals("pinned local", order.get(0));
        assertEquals("newest local", order.get(1));
        assertEquals("w", order.get(2));
        assertEquals("c", order.get(3));
        assertEquals(View.VISIBLE, row(list(), 0).findViewById(R.id.chat_item_top).getVisibility());
        // unread counts add: IM 3 + local 2
        assertEquals("5", text(3, R.id.chat_item_unread));
        // 4001 has no local record, so its name still has to come from the server.
        waitFor(() -> "Wendy".equals(text(2, R.id.chat_item_name)));
    }

    @Test
    public void longPressPinsAndUnpinsWithTheLabelFollowingTheState() {
        signIn();
        peerSays("2001", "first");
        sleep();
        peerSays("2002", "second");
        open();
        waitFor(() -> count() == 2);
        // 2002 spoke last, so it leads before any pin.
        assertEquals("second", text(0, R.id.chat_item_content));

        // On the older row the dialog reads Pin to top while it is unpinned, and pinning moves
        // first above the newer second.
        row(list(), 1).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView top = dialog.findViewById(R.id.dialog_top);
        assertEquals("Pin to top", top.getText().toString());
        top.performClick();
        waitFor(() -> !dialog.isShowing());
        waitFor(() -> "first".equals(text(0, R.id.chat_item_content)));

        // Now pinned, the same row offers Unpin; unpinning restores newest-first order and puts
        // second back on top.
        row(list(), 0).performLongClick();
        Dialog dialog2 = ShadowDialog.getLatestDialog();
        TextView top2 = dialog2.findViewById(R.id.dialog_top);
        assertEquals("Unpin", top2.getText().toString());
        top2.performClick();
        waitFor(() -> !dialog2.isShowing());
        waitFor(() -> "second".equals(text(0, R.id.chat_item_content)));
    }

    @Test
    public void deleteRemovesLocalThenImAndTheRow() {
        ConversationStore.sendText(MessageType.TEXT, true, "2001", "local");
        signIn();
        peerSays("2001", "im");
        open();
        // The local and IM entries of 2001 merge into one row.
        waitFor(() -> count() == 1);
        row(list(), 0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_delete).performClick();
        waitFor(() -> count() == 0);
        assertFalse(dialog.isShowing());
        assertTrue(ConversationStore.getLocalConversations().isEmpty());
        assertTrue(events.contains(2));
        // Event 2 comes from the delete; after clearing, posting event 1 and letting it settle
        // must not bring the row back, so the IM conversation is gone as well.
        events.clear();
        ConversationEvents.post(1);
        idle();
        waitFor(() -> events.contains(1));
        assertEquals(0, count());
    }

    @Test
    public void deleteKeepsTheRowWhenImFails() {
        ConversationStore.sendText(MessageType.TEXT, true, "2001", "local");
        signIn();
        peerSays("2001", "im");
        open();
        waitFor(() -> count() == 1);
        row(list(), 0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Failure is switched on after the dialog opens, so only the delete call fails, not the
        // earlier loading.
        RongIMClient.getInstance().fail(true);
        dialog.findViewById(R.id.dialog_delete).performClick();
        idle();
        assertEquals(1, count());
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
        // the local entry went first
        assertTrue(ConversationStore.getLocalConversations().isEmpty());
    }

    @Test
    public void loggedOutDeleteRemovesTheRowAtOnce() {
        ConversationStore.sendText(MessageType.TEXT, true, "2001", "local");
        open();
        row(list(), 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        // There is no idle or waitFor here: signed out, the row has to go within the click itself.
        assertEquals(0, count());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.chat_empty_view).getVisibility());
    }

    @Test
    public void tapMarksReadAndOpensTheChatAvatarOpensTheProfile() {
        ConversationStore.sendText(MessageType.TEXT, false, "2001", "unread");
        open();
        // The one seeded message counts as unread, so the badge reads 1.
        assertEquals("1", text(0, R.id.chat_item_unread));
        row(list(), 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationJoyMeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra(ConversationJoyMeActivity.EXTRA_TARGET_ID));
        // Tapping the row also has to clear the stored unread count in that peer's ChatRecord, not
        // just open the chat.
        ChatRecord record = ChatRecordDao.query("2001");
        assertEquals(0, record.unreadCount);

        // Only the avatar's click area opens the profile page; the row itself opened the chat.
        row(list(), 0).findViewById(R.id.chat_item_header_click).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(BabyInfoJoyMeActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void eventOneReloadsAndAPeerMessageArrives() {
        signIn();
        open();
        assertEquals(0, count());
        // The fragment is already showing with no rows; the new peer's message has to add a row
        // without reopening it.
        peerSays("2005", "knock knock");
        waitFor(() -> count() == 1);
        assertEquals("knock knock", text(0, R.id.chat_item_content));
    }
}
