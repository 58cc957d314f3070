/*
 * Tests BabyListFragment paging against baby.json from StubServer: first load with the refresh
 * spinner, load-more on reaching the end, skipping repeated entries, error and retry through the
 * footer, offline, an empty page ending paging, pull to refresh, reload on unhide after a minute,
 * and the empty view. watchList replaces the /baby/list route to record each requested page and to
 * fail on demand. The small helpers count rows without the footer, read the footer spinner and
 * trigger the refresh listener directly. setUp zeroes the last refresh time so the first show
 * always loads.
 */
package com.jm.joyme.ui.baby;

import static com.jm.joyme.ui.baby.BabyTestSupport.host;
import static com.jm.joyme.ui.baby.BabyTestSupport.layout;
import static com.jm.joyme.ui.baby.BabyTestSupport.scrollToEnd;
import static com.jm.joyme.ui.baby.BabyTestSupport.settle;
import static com.jm.joyme.ui.baby.BabyTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jm.joyme.network.model.BabyInfo;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.stub.StubServer;
import com.joyme.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BabyListFragmentTest {
    private StubServer server;
    /**
     * Page numbers in request order. They are added on the server's thread and read on the test
     * thread, hence the synchronized blocks.
     */
    private final List<Integer> requestedPages = new ArrayList<>();
    /**
     * volatile because the test thread flips it while the server thread reads it inside the route.
     */
    private volatile boolean failList;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // A zero time means no recent success, which the unhide test depends on.
        PrefsStore.setBabyLastRefreshTime(0);
    }

    @After
    public void tearDown() {
        server.stop();
        Fresco.shutDown();
    }

    /** Serves /baby/list like the stand-in, recording the pages asked for and failing on demand. */
    private void watchList() {
        server.route("/baby/list", req -> {
            // A request without a page parameter counts as page 0.
            int page = req.intParam("page", 0);
            synchronized (requestedPages) {
                requestedPages.add(page);
            }
            if (failList) {
                throw new StubServer.Failure(5000, "list down");
            }
            JsonObject data = server.data("baby.json");
            JsonArray babies = data.getAsJsonArray("babies");
            int size = data.get("pageSize").getAsInt();
            JsonArray answer = new JsonArray();
            // The slice for page p is from p*size up to (p+1)*size, capped at the list size. With
            // pages of 10 and 24 babies, page 1 gives indices 10 to 19, page 2 gives 20 to 23, and
            // page 3 starts at 30, past 24, so it is empty.
            for (int i = page * size; i < Math.min(babies.size(), (page + 1) * size); i++) {
                answer.add(babies.get(i).deepCopy());
            }
            return answer;
        });
    }

    private int requests() {
        synchronized (requestedPages) {
            return requestedPages.size();
        }
    }

    private static RecyclerView list(BabyListFragment f) {
        return f.getView().findViewById(R.id.baby_recycler_view);
    }

    /**
     * Every count in these tests excludes the footer. An empty adapter has no footer, so it counts
     * as 0.
     */
    private static int babies(BabyListFragment f) {
        RecyclerView.Adapter<?> a = list(f).getAdapter();
        // the load-more footer follows the items once there are any
        return a.getItemCount() == 0 ? 0 : a.getItemCount() - 1;
    }

    /** The footer's spinner turns: the page's answer is still out. */
    private static boolean loading(BabyListFragment f) {
        // The footer sits right after the last baby, at position babies(f). This needs it to be
        // laid out, or the holder is null.
        View row = list(f).findViewHolderForAdapterPosition(babies(f)).itemView;
        // The footer row's first child is its spinner; VISIBLE means the page request has not
        // answered yet.
        return ((android.view.ViewGroup) row).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** A pull to refresh: the listener is SwipeRefreshLayout's private field. */
    private static void pull(BabyListFragment f) {
        SwipeRefreshLayout refresh = f.getView().findViewById(R.id.refresh_layout);
        try {
            // Calling onRefresh through the private mListener field runs the fragment's refresh
            // path without a swipe gesture.
            java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) field.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
        // Scrolling first and laying out the whole root binds the row at that position, even far
        // down the list.
        list.scrollToPosition(position);
        layout(list.getRootView());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("holder at " + position, holder);
        return holder;
    }

    @Test
    public void twoPagesLoadAndTapOpensProfileOfThatBaby() {
        BabyListFragment f = new BabyListFragment();
        FragmentActivity activity = host(f);
        SwipeRefreshLayout refresh = f.getView().findViewById(R.id.refresh_layout);
        // The refresh spinner must show while page 0 is requested and stop once its 10 babies
        // arrive.
        assertTrue(refresh.isRefreshing());

        waitUntil(() -> babies(f) == 10);
        assertFalse(refresh.isRefreshing());
        assertEquals(View.GONE, f.getView().findViewById(R.id.tv_empty).getVisibility());

        scrollToEnd(list(f));
        waitUntil(() -> babies(f) == 20);

        // Position 13 is on page 1; the test expects baby 20014, shown as "Laura, 22" from
        // Vietnam.
        RecyclerView.ViewHolder holder = bound(list(f), 13);
        TextView name = holder.itemView.findViewById(R.id.tv_name);
        assertEquals("Laura, 22", name.getText().toString());
        assertEquals("Vietnam", ((TextView) holder.itemView.findViewById(R.id.tv_country)).getText().toString());
        holder.itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BabyInfoJoyMeActivity.class.getName(), started.getComponent().getClassName());
        // The tap must start BabyInfoJoyMeActivity with the BabyInfo under EXTRA_BABY. The profile
        // built from that intent shows name, age and country separately.
        BabyInfo baby = (BabyInfo) started.getSerializableExtra(BabyInfoJoyMeActivity.EXTRA_BABY);
        assertEquals("20014", baby.id);

        BabyInfoJoyMeActivity profile = Robolectric.buildActivity(BabyInfoJoyMeActivity.class, started).setup().get();
        assertEquals("Laura", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("22", ((TextView) profile.findViewById(R.id.tv_age)).getText().toString());
        assertEquals("Vietnam", ((TextView) profile.findViewById(R.id.tv_country)).getText().toString());
    }

    @Test
    public void tagShowsOnlyForTaggedBabiesThatAreNotOffline() {
        BabyListFragment f = new BabyListFragment();
        host(f);
        waitUntil(() -> babies(f) == 10);
        // 20001: Hot, online; 20002: Hot but offline; 20003: "new"; 20005: no tag
        TextView hot = bound(list(f), 0).itemView.findViewById(R.id.baby_tag);
        assertEquals(View.VISIBLE, hot.getVisibility());
        assertEquals("Hot", hot.getText().toString());
        assertEquals(View.GONE, bound(list(f), 1).itemView.findViewById(R.id.baby_tag).getVisibility());
        assertEquals(View.VISIBLE, bound(list(f), 2).itemView.findViewById(R.id.baby_tag).getVisibility());
        assertEquals(View.GONE, bound(list(f), 4).itemView.findViewById(R.id.baby_tag).getVisibility());
    }

    @Test
    public void entriesAlreadyShownAreSkipped() {
        // page 1 repeats the first baby of page 0
        JsonArray babies = server.data("baby.json").getAsJsonArray("babies");
        JsonArray reordered = new JsonArray();
        for (int i = 0; i < 10; i++) {
            reordered.add(babies.get(i));
        }
        // With 25 entries, page 1 becomes the copy of baby 0 plus babies 10 to 18. After the
        // repeat is skipped, the list should hold 19 rows.
        reordered.add(babies.get(0).deepCopy());
        for (int i = 10; i < babies.size(); i++) {
            reordered.add(babies.get(i));
        }
        // The default route reads this live data, so replacing the array changes what every page
        // returns.
        server.data("baby.json").add("babies", reordered);

        BabyListFragment f = new BabyListFragment();
        host(f);
        waitUntil(() -> babies(f) == 10);
        scrollToEnd(list(f));
        waitUntil(() -> babies(f) == 19);
        Set<String> ids = new HashSet<>();
        RecyclerView rv = list(f);
        for (int i = 0; i < 19; i++) {
            TextView name = bound(rv, i).itemView.findViewById(R.id.tv_name);
            // HashSet.add returns false for a name seen before, which fails with that name.
            assertTrue("shown twice: " + name.getText(), ids.add(name.getText().toString()));
        }
    }

    @Test
    public void errorKeepsThePageSoARetryAsksForItAgain() {
        watchList();
        BabyListFragment f = new BabyListFragment();
        host(f);
        waitUntil(() -> babies(f) == 10);

        // From now on the route throws, so the page 1 request reaches onError.
        failList = true;
        scrollToEnd(list(f));
        waitUntil(() -> requests() == 2);
        // The error must stop the footer spinner and leave the 10 rows as they were.
        waitUntil(() -> !loading(f));
        assertEquals(10, babies(f));

        failList = false;
        // the footer asks again when tapped (or when it comes into view again)
        list(f).findViewHolderForAdapterPosition(10).itemView.performClick();
        waitUntil(() -> babies(f) == 20);
        // The failed page is asked for again, so page 1 appears twice.
        assertEquals(List.of(0, 1, 1), requestedPages);
    }

    @Test
    public void offlineRetrySendsNothing() {
        watchList();
        BabyListFragment f = new BabyListFragment();
        host(f);
        waitUntil(() -> babies(f) == 10);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, reaching the end must send nothing: after settling there is
        // still only the page 0 request.
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd(list(f));
        settle();
        assertEquals(1, requests());
        assertEquals(10, babies(f));
    }

    @Test
    public void emptyPageEndsLoadMoreAndPullToRefreshReloadsPageZero() {
        watchList();
        BabyListFragment f = new BabyListFragment();
        host(f);
        waitUntil(() -> babies(f) == 10);
        scrollToEnd(list(f));
        waitUntil(() -> babies(f) == 20);
        scrollToEnd(list(f));
        waitUntil(() -> babies(f) == 24);
        scrollToEnd(list(f));
        // The fourth request is for page 3, which is empty.
        waitUntil(() -> requests() == 4);
        waitUntil(() -> !loading(f));
        // page 3 was empty: no more requests however often the end comes into view
        scrollToEnd(list(f));
        settle();
        // After the empty page, reaching the end again adds no request.
        assertEquals(List.of(0, 1, 2, 3), requestedPages);

        // The pull must ask for page 0 again and replace the 24 rows with its 10.
        pull(f);
        waitUntil(() -> requests() == 5);
        waitUntil(() -> babies(f) == 10);
        assertEquals(Integer.valueOf(0), requestedPages.get(4));
        assertEquals(10, babies(f));
    }

    @Test
    public void aPullWhileTheNextPageLoadsStartsTheListAtPageZero() throws Exception {
        watchList();
        BabyListFragment f = new BabyListFragment();
        host(f);
        waitUntil(() -> babies(f) == 10);
        scrollToEnd(list(f));
        // One idle sends the page 1 request. The loop then polls for up to 5 s without idling, so
        // the answer stays queued on the looper.
        shadowOf(android.os.Looper.getMainLooper()).idle(); // asks for page 1
        for (int i = 0; i < 500 && requests() < 2; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300); // page 1's answer waits on the main looper
        // The pull arrives while page 1's answer is still queued.
        pull(f);
        waitUntil(() -> requests() >= 3);
        Thread.sleep(300);
        settle();
        assertEquals(List.of(0, 1, 0), requestedPages.subList(0, 3));
        // the refreshed list starts with page 0; page 1's late answer did not replace it
        assertEquals("Lina, 19", ((TextView) bound(list(f), 0).itemView.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void reloadsOnUnhideOnlyWhenTheLastSuccessIsOverAMinuteOld() {
        watchList();
        BabyListFragment f = new BabyListFragment();
        host(f);
        waitUntil(() -> babies(f) == 10);
        assertTrue(PrefsStore.getBabyLastRefreshTime() > 0);

        // Hiding and unhiding right after a success must not reload, because the last refresh is
        // under a minute old.
        f.onHiddenChanged(true);
        f.onHiddenChanged(false);
        settle();
        assertEquals(1, requests());

        // Backdating the last success by 61 s, just over a minute, makes the next unhide reload
        // page 0.
        PrefsStore.setBabyLastRefreshTime(System.currentTimeMillis() - 61_000);
        f.onHiddenChanged(false);
        waitUntil(() -> requests() == 2);
        assertEquals(Integer.valueOf(0), requestedPages.get(1));
    }

    @Test
    public void emptyViewShowsWhenNothingLoads() {
        // With no babies, page 0 is empty. The empty view shows and the adapter has no items and
        // no footer.
        server.data("baby.json").add("babies", new JsonArray());
        BabyListFragment f = new BabyListFragment();
        host(f);
        waitUntil(() -> f.getView().findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list(f).getAdapter().getItemCount());
    }
}
