/*
 * Exercises the nearby-users list. NearbyFragment loads items from the stubbed /nearby/list
 * endpoint on first resume, binds a name, a distance and a status dot in each row, and refreshes
 * through a SwipeRefreshLayout. The hi button on a row sends a greeting from R.array.txt_hellos.
 * When logged out the greeting goes to the local ConversationStore; when logged in it is sent
 * through RongIMClient after a conversation lookup. In both cases a prefs flag per target makes
 * the next tap open the chat. Error cases check that a failed load shows the empty view only when
 * nothing was loaded before.
 */
package com.jm.joyme.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jm.joyme.im.model.ConversationInfo;
import com.jm.joyme.network.model.NearbyItem;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.ui.baby.BabyInfoJoyMeActivity;
import com.jm.joyme.ui.my.NearbyFragment;
import com.joyme.chat.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest extends ImTestSupport {

    private NearbyFragment fragment;
    private FragmentActivity activity;

    private void open() {
        fragment = new NearbyFragment();
        activity = host(fragment);
    }

    private List<NearbyItem> items() {
        // Reads the adapter's backing list through a static accessor, so tests see the items
        // themselves rather than the rendered rows.
        return NearbyFragment.getAdapter(fragment).getItems();
    }

    private RecyclerView list() {
        return fragment.getView().findViewById(R.id.nearby_recycler);
    }

    /**
     * Keeps only the user ids, so lists can be compared in order or, after sorting, as sets.
     */
    private static List<String> ids(List<NearbyItem> items) {
        List<String> ids = new ArrayList<>();
        for (NearbyItem i : items) {
            ids.add(i.userId);
        }
        return ids;
    }

    private List<String> hellos() {
        // Which greeting is picked is not fixed, so tests only check that the text is one of these
        // strings.
        return Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.txt_hellos));
    }

    @Test
    public void listLoadsOnFirstResumeAndRowsShowTheServerData() {
        open();
        waitFor(() -> items().size() == 6);
        // Rows appear in the order the server sends them.
        assertEquals(Arrays.asList("2001", "2002", "2003", "2004", "2005", "2006"), ids(items()));
        View row = row(list(), 0);
        // Name and age are joined as "Luna, 22", and the distance text is shown as the server
        // gives it.
        assertEquals("Luna, 22", ((TextView) row.findViewById(R.id.nearby_baby_name)).getText().toString());
        assertEquals("1.2km", ((TextView) row.findViewById(R.id.nearby_baby_dis)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_item_status).getVisibility());
        // Row 0 shows its status dot and row 2 does not, following the status values in the server
        // data (see statusDotRules).
        assertEquals(View.GONE, row(list(), 2).findViewById(R.id.chat_item_status).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aRecreatedViewLoadsTheListAgain() {
        open();
        waitFor(() -> items().size() == 6);
        // The rebuilt view must end up showing all six items again.
        recreateView(activity, fragment);
        waitFor(() -> items().size() == 6);
    }

    @Test
    public void refreshKeepsEveryItem() {
        open();
        waitFor(() -> items().size() == 6);
        List<String> before = ids(items());
        // refreshNearby is a static entry point taking the fragment; the wait below ends when the
        // refresh spinner stops.
        NearbyFragment.refreshNearby(fragment, true);
        waitFor(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
                fragment.getView().findViewById(R.id.refresh_layout)).isRefreshing());
        List<String> after = ids(items());
        assertEquals(6, after.size());
        // A refresh may reorder the items, so only sorted ids are compared; before needs no sort
        // because the first load returns 2001 to 2006 in order.
        Collections.sort(after);
        assertEquals(before, after);
    }

    @Test
    public void tapOpensTheProfile() {
        open();
        waitFor(() -> items().size() == 6);
        row(list(), 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BabyInfoJoyMeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void hiLoggedOutStoresTheGreetingAndASecondTapOpensTheChat() {
        open();
        waitFor(() -> items().size() == 6);
        // Logged out, a tap on hi in row 0 (user 2001) is handled entirely locally.
        row(list(), 0).findViewById(R.id.nearby_tip).performClick();
        idle();

        // Exactly one local conversation and one outgoing text message for 2001 are expected, and
        // the toast shows the same greeting.
        List<ConversationInfo> local = ConversationStore.getLocalConversations();
        assertEquals(1, local.size());
        assertEquals("2001", local.get(0).getTargetId());
        List<Message> messages = ConversationStore.getMessages("2001");
        assertEquals(1, messages.size());
        String text = ((TextMessage) messages.get(0).getContent()).getContent();
        assertTrue(hellos().contains(text));
        assertEquals(Message.MessageDirection.SEND, messages.get(0).getMessageDirection());
        assertTrue(events.contains(1));
        assertTrue(events.contains(2));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // The flag key holds the current user id, empty while logged out, followed by the target;
        // compare jm_k_s_s_hi_10001_2002 when user 10001 is signed in.
        assertTrue(PrefsStore.getBoolean("jm_k_s_s_hi__2001", false));
        // ImStats.tracker records the last chat target as a long, here 2001.
        assertEquals(2001L, ImStats.tracker.getLastChat());

        // rebound: the button now opens the chat
        row(list(), 0).findViewById(R.id.nearby_tip).performClick();
        // The chat is started asynchronously, so the wait peeks at the intent before the next line
        // consumes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationJoyMeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra(ConversationJoyMeActivity.EXTRA_TARGET_ID));
        assertEquals("Luna", next.getStringExtra(ConversationJoyMeActivity.EXTRA_TITLE));
        // The second tap sends no further greeting.
        assertEquals(1, ConversationStore.getMessages("2001").size());
    }

    @Test
    public void hiLoggedInSendsThroughImAfterGetConversation() {
        signIn();
        open();
        waitFor(() -> items().size() == 6);
        row(list(), 1).findViewById(R.id.nearby_tip).performClick();
        final List<Message> sent = new ArrayList<>();
        // On each round, asks the IM client for the history of 2002 and idles so its callback
        // runs, until exactly one message is present.
        waitFor(() -> {
            RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "2002", -1, 10,
                    new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> list) {
                            sent.clear();
                            sent.addAll(list);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
            idle();
            return sent.size() == 1;
        });
        assertTrue(hellos().contains(((TextMessage) sent.get(0).getContent()).getContent()));
        // Logged in, nothing is written to the local store.
        assertTrue(ConversationStore.getLocalConversations().isEmpty());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // 10001 is the signed-in user id from the server data.
        assertTrue(PrefsStore.getBoolean("jm_k_s_s_hi_10001_2002", false));
    }

    @Test
    public void hiLoggedInSendsNothingWhenGetConversationFails() {
        signIn();
        open();
        waitFor(() -> items().size() == 6);
        ShadowToast.reset();
        // While fail(true) is on, the IM client's calls fail, so the lookup before sending fails.
        RongIMClient.getInstance().fail(true);
        row(list(), 1).findViewById(R.id.nearby_tip).performClick();
        idle();
        // Failing is switched off before the conversation list is read, otherwise the check itself
        // would fail.
        RongIMClient.getInstance().fail(false);
        final int[] count = {-1};
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                count[0] = list.size();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        // count starts at -1 so the wait can tell a callback that has not run yet from an empty
        // list.
        waitFor(() -> count[0] >= 0);
        assertEquals(0, count[0]);
        // ShadowToast was reset before the tap, so null here shows the failed path raised no
        // toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // the flag is stored anyway
        assertTrue(PrefsStore.getBoolean("jm_k_s_s_hi_10001_2002", false));
    }

    @Test
    public void statusDotRules() {
        open();
        NearbyFragment.NearbyAdapter adapter = NearbyFragment.getAdapter(fragment);
        // A standalone ImageView lets bindUserStatus be tested without a row; it starts GONE so
        // that "online" is seen to make it visible.
        ImageView dot = new ImageView(activity);
        dot.setVisibility(View.GONE);
        adapter.bindUserStatus(dot, "online");
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(R.drawable.bg_user_status_online, shadowOf(dot.getBackground()).getCreatedFromResId());
        adapter.bindUserStatus(dot, "busy");
        assertEquals(R.drawable.bg_user_status_busy, shadowOf(dot.getBackground()).getCreatedFromResId());
        // After null the dot is still visible, while "offline" and another value such as "away"
        // hide it.
        adapter.bindUserStatus(dot, null);
        assertEquals(View.VISIBLE, dot.getVisibility());
        adapter.bindUserStatus(dot, "offline");
        assertEquals(View.GONE, dot.getVisibility());
        adapter.bindUserStatus(dot, "away");
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void emptyViewOnErrorOnlyWhenNothingWasLoaded() {
        // Serving a plain raw body makes the very first load fail.
        server.serveRaw("/nearby/list", "not encrypted");
        open();
        View empty = fragment.getView().findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(items().isEmpty());
    }

    @Test
    public void errorAfterALoadKeepsTheList() throws Exception {
        open();
        waitFor(() -> items().size() == 6);
        // Only later loads fail here; the six items from the first load must survive, and the
        // empty view stays hidden.
        server.serveRaw("/nearby/list", "not encrypted");
        NearbyFragment.refreshNearby(fragment, true);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.refresh_layout);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(6, items().size());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.empty_view).getVisibility());
        assertFalse(items().isEmpty());
    }
}
