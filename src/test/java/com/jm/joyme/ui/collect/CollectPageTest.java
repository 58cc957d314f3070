/*
 * Exercises CollectActivity and its two CollectFragment pages against StubServer's stats.json.
 * Page 0 lists the user's own collects and supports multi-delete; page 1 lists who collected the
 * user and offers a follow-back. open() launches the activity through its real launcher, so the
 * intent extras choose the start page. The helpers reach each page by its "f" + position tag and
 * read rows through StatsTestSupport.row. Assertions compare the UI with the live server data
 * after each action.
 */
package com.jm.joyme.ui.collect;

import static com.jm.joyme.mypage.stats.StatsTestSupport.row;
import static com.jm.joyme.mypage.stats.StatsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jm.joyme.im.ConversationJoyMeActivity;
import com.jm.joyme.im.event.ConversationEvents;
import com.jm.joyme.network.model.BabyInfo;
import com.jm.joyme.stub.StubServer;
import com.jm.joyme.ui.baby.BabyInfoJoyMeActivity;
import com.joyme.chat.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The collect page against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CollectPageTest {
    /**
     * A fresh server per test keeps the deletes and follows made by one test out of the next.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the page through the launcher, from an activity, as the my page does. */
    private CollectActivity open(boolean whoList) {
        // A plain Activity does the starting, so the launcher's real intent and its extras can be
        // captured and replayed into the built CollectActivity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        if (whoList) {
            CollectActivity.LAUNCHER.startWhoSfMe(from);
        } else {
            // The default my-list entry is a static method that takes the launcher as its first
            // argument; these tests rely on it opening page 0.
            CollectActivity.Launcher.startMySfDefault(CollectActivity.LAUNCHER, from, null, 2, null);
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CollectActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CollectActivity.class, intent).setup().get();
    }

    private static CollectFragment page(CollectActivity activity, int position) {
        // ViewPager2's FragmentStateAdapter tags each page "f" plus its item id, which matches the
        // position here; the result is null until that page has been created.
        return (CollectFragment) activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    private static RecyclerView list(CollectActivity activity, int position) {
        return page(activity, position).requireView().findViewById(R.id.recycler_view);
    }

    private List<String> serverIds(String list, String field) {
        List<String> ids = new ArrayList<>();
        // Reads the live server data, so the result reflects deletes and follows made earlier in
        // the test.
        for (JsonElement e : server.data("stats.json").getAsJsonArray(list)) {
            ids.add(e.getAsJsonObject().get(field).getAsString());
        }
        return ids;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.collect_baby_name)).getText().toString();
    }

    /**
     * Deleting picked rows must remove exactly those rows, both in the list and on the server, and
     * then leave edit mode. Select-all followed by delete must empty the list, show the empty view
     * and hide the delete icon.
     */
    @Test
    public void myListLoadsAndDeleteRemovesOnlyThePickedRows() {
        CollectActivity activity = open(false);
        assertTrue(activity.findViewById(R.id.me_sf).isSelected());
        RecyclerView list = list(activity, 0);
        waitUntil("my list", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("Alice", name(list, 0));
        View delete = activity.findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        // Edit mode: the delete bar shows, rows can be picked.
        delete.performClick();
        View pageView = page(activity, 0).requireView();
        assertEquals(View.VISIBLE, pageView.findViewById(R.id.delete_layout).getVisibility());
        // Only row 1 is picked; its selector turning selected is the mark.
        row(list, 1).findViewById(R.id.iv_sf_select_delete).performClick();
        assertTrue(row(list, 1).findViewById(R.id.iv_sf_select_delete).isSelected());
        pageView.findViewById(R.id.delete_btn).performClick();

        waitUntil("row removed", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Alice", name(list, 0));
        assertEquals("Chloe", name(list, 1));
        // The unpicked collects stay on the server in their original order.
        assertEquals(List.of("b1001", "b1003"), serverIds("myCollects", "babyId"));
        // A finished delete leaves edit mode: the bar is hidden and isEditing is false.
        assertEquals(View.GONE, pageView.findViewById(R.id.delete_layout).getVisibility());
        assertFalse(activity.isEditing());

        // Select all then delete empties the list; the delete icon goes and the empty view shows.
        delete.performClick();
        // select_all picks every row, so delete sends them all and the page reaches its empty
        // state.
        pageView.findViewById(R.id.select_all).performClick();
        pageView.findViewById(R.id.delete_btn).performClick();
        waitUntil("list emptied", () -> list.getAdapter().getItemCount() == 0);
        assertTrue(serverIds("myCollects", "babyId").isEmpty());
        assertEquals(View.VISIBLE, pageView.findViewById(R.id.tv_empty).getVisibility());
        // With no rows left, the activity hides the delete icon.
        assertEquals(View.GONE, delete.getVisibility());
    }

    /**
     * Page 1 has no delete icon. Each row shows either tv_each_other for a mutual user or
     * action_collect otherwise. A follow-back turns the row mutual, sets followStatus to 1 on the
     * server and adds the user to myCollects.
     */
    @Test
    public void whoListFollowsBackAndOpensProfileAndChat() {
        CollectActivity activity = open(true);
        assertTrue(activity.findViewById(R.id.who_sf).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_delete).getVisibility());
        RecyclerView list = list(activity, 1);
        waitUntil("who list", () -> list.getAdapter().getItemCount() == 4);
        // Alice already follows back: the mutual marker, no action.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_each_other).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.action_collect).getVisibility());
        View action = row(list, 1).findViewById(R.id.action_collect);
        assertEquals(View.VISIBLE, action.getVisibility());

        action.performClick();
        // The row changes only after the follow answer arrives, hence the wait.
        waitUntil("mutual marker", () -> row(list, 1).findViewById(R.id.tv_each_other).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.action_collect).getVisibility());
        // Index 1 of whoCollects is the tapped row's user.
        JsonObject diana = server.data("stats.json").getAsJsonArray("whoCollects").get(1).getAsJsonObject();
        assertEquals(1, diana.get("followStatus").getAsInt());
        assertTrue(serverIds("myCollects", "userId").contains("u2001"));

        // The avatar and the row body are separate targets: the icon opens the profile with a
        // BabyInfo built from the row, and the row opens the chat keyed by userId.
        row(list, 2).findViewById(R.id.collect_baby_icon).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(BabyInfoJoyMeActivity.class.getName(), profile.getComponent().getClassName());
        BabyInfo baby = (BabyInfo) profile.getSerializableExtra(BabyInfoJoyMeActivity.EXTRA_BABY);
        assertEquals("u2002", baby.userId);
        assertEquals("Emma", baby.nickName);

        row(list, 2).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationJoyMeActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2002", chat.getStringExtra(ConversationJoyMeActivity.EXTRA_TARGET_ID));
    }

    @Test
    public void titlesSwitchPagesAndBackCloses() {
        CollectActivity activity = open(false);
        activity.findViewById(R.id.who_sf).performClick();
        waitUntil("who page", () -> page(activity, 1) != null);
        assertTrue(activity.findViewById(R.id.who_sf).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.who_sf_line).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.me_sh_line).getVisibility());
        activity.findViewById(R.id.me_sf).performClick();
        waitUntil("my page", () -> activity.findViewById(R.id.me_sf).isSelected());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Calls the private requestFollow(userId, position) directly. When the position holds a
     * different user, the server still records the follow and the FollowEventMessage is posted,
     * but no row changes. When the position matches, that row turns mutual.
     */
    @Test
    public void followUpdatesTheRowOnlyIfItStillHoldsThatUser() throws Exception {
        CollectActivity activity = open(true);
        RecyclerView list = list(activity, 1);
        waitUntil("who list", () -> list.getAdapter().getItemCount() == 4);
        CollectFragment fragment = page(activity, 1);
        Method follow = CollectFragment.class.getDeclaredMethod("requestFollow", String.class, int.class);
        follow.setAccessible(true);

        // A stale position: row 1 holds Diana, the answer is for Fiona.
        FollowSeen seen = new FollowSeen();
        // Registered only around the call and removed in finally, so a timeout does not leave a
        // subscriber on the default bus for later tests.
        EventBus.getDefault().register(seen);
        try {
            follow.invoke(fragment, "u2003", 1);
            waitUntil("follow answer", () -> seen.userId != null);
        } finally {
            EventBus.getDefault().unregister(seen);
        }
        assertEquals("u2003", seen.userId);
        // Index 3 of whoCollects is u2003, so the follow reached the server even though the
        // position pointed at another row.
        assertEquals(1, server.data("stats.json").getAsJsonArray("whoCollects")
                .get(3).getAsJsonObject().get("followStatus").getAsInt());
        // Neither row changed: row 1 does not hold u2003, and row 3 was not the position passed
        // in.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.action_collect).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.action_collect).getVisibility());

        // The right position updates the row.
        follow.invoke(fragment, "u2003", 3);
        waitUntil("row updated", () -> row(list, 3).findViewById(R.id.tv_each_other).getVisibility() == View.VISIBLE);
        assertNotNull(list.getAdapter());
    }

    /** Sees the follow event the page posts on a successful follow. */
    public static final class FollowSeen {
        /**
         * volatile because the event may be delivered on a thread other than the one that polls in
         * waitUntil.
         */
        volatile String userId;

        @Subscribe
        public void onFollow(ConversationEvents.FollowEventMessage message) {
            userId = message.event.userId;
        }
    }
}
