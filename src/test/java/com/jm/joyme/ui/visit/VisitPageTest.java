/*
 * Drives the visit pages through Robolectric against a stub server: each test has
 * VisitPageLauncher fire its intent from a bare activity, then builds the container activity from
 * that captured intent and reads the views of the VisitPage fragment it shows. The lists fill
 * asynchronously, so tests poll with waitUntil before reading rows. The empty case is produced by
 * editing the server's stats.json data before the page is opened.
 */
package com.jm.joyme.ui.visit;

import static com.jm.joyme.mypage.stats.StatsTestSupport.row;
import static com.jm.joyme.mypage.stats.StatsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jm.joyme.network.model.BabyInfo;
import com.jm.joyme.stub.StubServer;
import com.jm.joyme.ui.VisitPageLauncher;
import com.jm.joyme.ui.baby.BabyInfoJoyMeActivity;
import com.jm.joyme.ui.guide.MEContainerJoyMeActivity;
import com.joyme.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The visit pages (VisitPageLauncher → VisitPage in the container). */
@RunWith(RobolectricTestRunner.class)
public class VisitPageTest {
    /**
     * Started fresh before each test and stopped after it, so edits to its data, as in the
     * empty-list test, do not carry into other tests.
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

    private MEContainerJoyMeActivity open(boolean history) {
        // Robolectric records started activities without launching them, so the launcher's intent
        // is taken from this bare activity's shadow and used to build the container by hand.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        if (history) {
            VisitPageLauncher.openVisitHistory(from);
        } else {
            VisitPageLauncher.openVisitorList(from);
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(MEContainerJoyMeActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void visitorsListComesFromTheServerAndOpensProfiles() {
        MEContainerJoyMeActivity activity = open(false);
        View root = ((VisitPage) activity.getCurrentFragment()).requireView();
        assertEquals("Visitors", text(root, R.id.visit_title));
        RecyclerView list = root.findViewById(R.id.visit_list);
        // Rows come from the server after the first layout, so the adapter count is polled; 5 is
        // the number of visitors the stub server's data yields.
        waitUntil("visitors", () -> list.getAdapter().getItemCount() == 5);
        assertEquals("Grace", text(row(list, 0), R.id.visit_name));
        // With rows present the empty view must stay hidden.
        assertEquals(View.GONE, root.findViewById(R.id.visit_empty).getVisibility());

        // Tapping the second row must start the profile activity with that visitor's BabyInfo,
        // whose userId in the server data is u3002.
        row(list, 1).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(BabyInfoJoyMeActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u3002", ((BabyInfo) profile.getSerializableExtra(BabyInfoJoyMeActivity.EXTRA_BABY)).userId);
    }

    @Test
    public void visitHistoryListComesFromTheServer() {
        MEContainerJoyMeActivity activity = open(true);
        View root = ((VisitPage) activity.getCurrentFragment()).requireView();
        assertEquals("Visited", text(root, R.id.visit_title));
        RecyclerView list = root.findViewById(R.id.visit_list);
        waitUntil("visit history", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Bella", text(row(list, 0), R.id.visit_name));
        assertEquals("Kira", text(row(list, 1), R.id.visit_name));
    }

    @Test
    public void emptyListShowsTheEmptyView() {
        // Index 1 is removed before index 0 because removing 0 first would shift the last entry
        // down and make remove(1) go out of range; after both, the visited array is empty. This is
        // done before open so the page's first load already sees it.
        server.data("stats.json").getAsJsonArray("visited").remove(1);
        server.data("stats.json").getAsJsonArray("visited").remove(0);
        MEContainerJoyMeActivity activity = open(true);
        View root = ((VisitPage) activity.getCurrentFragment()).requireView();
        // Waits on visibility rather than on the count, since an empty adapter reports 0 both
        // before and after its load.
        waitUntil("empty view", () -> root.findViewById(R.id.visit_empty).getVisibility() == View.VISIBLE);
    }
}
