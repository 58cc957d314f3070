/*
 * Hosts CalledListFragment against StubServer's baby.json data and checks the grid it builds: the
 * loaded rows plus a trailing footer, the empty view, opening a profile, and reloading only when
 * the last load is old. Tests either edit the server data before hosting or install a counting
 * route with watchCalled. They then wait on the looper for the adapter count to reach the expected
 * value.
 */
package com.jm.joyme.ui.baby;

import static com.jm.joyme.ui.baby.BabyTestSupport.host;
import static com.jm.joyme.ui.baby.BabyTestSupport.layout;
import static com.jm.joyme.ui.baby.BabyTestSupport.settle;
import static com.jm.joyme.ui.baby.BabyTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonArray;
import com.jm.joyme.network.model.BabyInfo;
import com.jm.joyme.stub.StubServer;
import com.joyme.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CalledListFragmentTest {
    private StubServer server;
    /**
     * Counts /baby/called requests within one test; JUnit makes a new instance for each test
     * method, so the count starts at zero.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        Fresco.shutDown();
    }

    /** Counts the called-list requests, answering from the data as the stand-in does. */
    private void watchCalled() {
        // Builds the answer by walking the called ids in order and copying each baby with a
        // matching id. Editing called therefore changes both the count and the order, and an id
        // with no match is skipped.
        server.route("/baby/called", req -> {
            requests.incrementAndGet();
            JsonArray answer = new JsonArray();
            for (com.google.gson.JsonElement id : server.data("baby.json").getAsJsonArray("called")) {
                for (com.google.gson.JsonElement b : server.data("baby.json").getAsJsonArray("babies")) {
                    if (b.getAsJsonObject().get("id").getAsString().equals(id.getAsString())) {
                        // deepCopy keeps the answer separate from the server data that the test
                        // edits later.
                        answer.add(b.deepCopy());
                    }
                }
            }
            return answer;
        });
    }

    private static RecyclerView list(CalledListFragment f) {
        return f.getView().findViewById(R.id.baby_recycler_view);
    }

    @Test
    public void loadsTheWholeListWithAFooterAndTapOpensTheProfile() {
        CalledListFragment f = new CalledListFragment();
        FragmentActivity activity = host(f);
        // Four items are three babies plus the footer, so the footer sits at position 3.
        waitUntil(() -> list(f).getAdapter().getItemCount() == 4);
        layout(activity.getWindow().getDecorView());
        RecyclerView rv = list(f);
        assertEquals(View.GONE, f.getView().findViewById(R.id.tv_empty).getVisibility());
        GridLayoutManager grid = (GridLayoutManager) rv.getLayoutManager();
        // The footer spans both grid columns (size 2), while a baby cell takes one.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(3));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(2));
        RecyclerView.ViewHolder footer = rv.findViewHolderForAdapterPosition(3);
        assertNotNull(footer);
        assertEquals(activity.getString(R.string.baby_list_footer), ((TextView) footer.itemView).getText().toString());

        RecyclerView.ViewHolder second = rv.findViewHolderForAdapterPosition(1);
        assertEquals("Sofia", ((TextView) second.itemView.findViewById(R.id.tv_name)).getText().toString());
        second.itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BabyInfoJoyMeActivity.class.getName(), started.getComponent().getClassName());
        // Position 1 holds Sofia, whose id is 20003; the tap passes the whole BabyInfo as a
        // serializable extra.
        assertEquals("20003", ((BabyInfo) started.getSerializableExtra(BabyInfoJoyMeActivity.EXTRA_BABY)).id);
    }

    @Test
    public void emptyListShowsTheEmptyViewAndABlankFooter() {
        // Replacing called with an empty array before hosting makes the first load return no
        // babies.
        server.data("baby.json").add("called", new JsonArray());
        CalledListFragment f = new CalledListFragment();
        FragmentActivity activity = host(f);
        waitUntil(() -> f.getView().findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        layout(activity.getWindow().getDecorView());
        // Even with no babies the footer remains, so there is one item and its text is empty.
        assertEquals(1, list(f).getAdapter().getItemCount());
        RecyclerView.ViewHolder footer = list(f).findViewHolderForAdapterPosition(0);
        assertEquals("", ((TextView) footer.itemView).getText().toString());
    }

    /**
     * Showing the fragment right after a load must not fetch again. Once the load is old, showing
     * it fetches again, and the new answer replaces the list instead of adding to it.
     */
    @Test
    public void reloadsOnlyWhenStaleAndReplacesTheList() throws Exception {
        watchCalled();
        CalledListFragment f = new CalledListFragment();
        host(f);
        waitUntil(() -> list(f).getAdapter().getItemCount() == 4);
        assertEquals(1, requests.get());

        // Shown again at once, the list counts as fresh: the request count stays at 1.
        f.onHiddenChanged(false);
        settle();
        assertEquals(1, requests.get());

        // a minute later the list is stale; the new answer replaces the old one
        server.data("baby.json").getAsJsonArray("called").remove(0);
        // Moves the private lastLoadTime 61 000 ms back, just over a minute, so the next show
        // counts as stale.
        java.lang.reflect.Field last = CalledListFragment.class.getDeclaredField("lastLoadTime");
        last.setAccessible(true);
        last.setLong(f, System.currentTimeMillis() - 61_000);
        f.onHiddenChanged(false);
        // With the first called id removed there are two babies plus the footer, so a count of 3
        // proves the old rows were dropped.
        waitUntil(() -> list(f).getAdapter().getItemCount() == 3);
        assertEquals(2, requests.get());
    }
}
