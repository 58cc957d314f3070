/*
 * Drives the stats section of MyFragment with the stub server: the follows, followers, visitors
 * and visit history values, the follower and visitor badges, and the screens their taps open.
 * Last-seen counts are seeded in sp_utlc before the page is shown, and each badge shows the server
 * count minus the seen count. Showing the page again after a hide refetches both kinds of count,
 * and AppConfig flags decide which groups appear. resetStats and the scheduler hook are
 * process-wide, so setUp sets them and tearDown undoes them.
 */
package com.jm.joyme.mypage.stats;

import static com.jm.joyme.mypage.stats.StatsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.config.AppConfig;
import com.jm.joyme.stub.StubServer;
import com.jm.joyme.ui.collect.CollectActivity;
import com.jm.joyme.ui.guide.MEContainerJoyMeActivity;
import com.jm.joyme.ui.my.MyFragment;
import com.jm.joyme.ui.visit.VisitPage;
import com.joyme.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The my page stats section against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MyStatsTest {
    private StubServer server;
    private FragmentActivity activity;
    private MyFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        StatsTestSupport.resetStats();
        // The count fetches run on the calling thread: a fetch still in flight would make the
        // next show skip its refetch (CountCacheImpl sends one request of a kind at a time), and
        // the persisted counts shown at once cannot tell whether the first load has finished.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // AppConfig is a singleton, so flags changed by a test are put back to true.
        AppConfig.getInstance().showVisitors = true;
        AppConfig.getInstance().showWhoSfMe = true;
        StatsTestSupport.resetStats();
        RxJavaPlugins.setIoSchedulerHandler(null);
        server.stop();
    }

    private static SharedPreferences prefs() {
        return MeetJoyMeApp.getAppContext().getSharedPreferences("sp_utlc", Context.MODE_PRIVATE);
    }

    private void showMyPage() {
        // setup brings the activity to resumed, and commitNow adds the fragment at once so its
        // view can be queried.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new MyFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private String text(int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return fragment.requireView().findViewById(id).getVisibility();
    }

    private Intent nextStarted() {
        // Consumes the intent, so each later call sees only the intent from the next tap.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void countsComeFromTheServerAndBadgesShowGrowthSinceLastSeen() {
        // Last seen: 1 follower and 2 visitors.
        prefs().edit().putInt("smc", 1).putInt("vstc", 2).putInt("msc", 3).commit();
        showMyPage();
        // The server counts are 5 visitors, 4 followers, 3 follows and 2 visit history entries.
        waitUntil("counts", () -> text(R.id.visitors_value).equals("5") && text(R.id.who_sf_me_value).equals("4"));
        assertEquals("3", text(R.id.sf_value));
        assertEquals("2", text(R.id.visit_history_value));
        // 4 followers minus the seen 1 gives "+3", and 5 visitors minus the seen 2 also gives
        // "+3".
        assertEquals("+3", text(R.id.other_sf_badge));
        assertEquals(View.VISIBLE, visibility(R.id.other_sf_badge));
        assertEquals("+3", text(R.id.visitors_badge));
        assertEquals(View.VISIBLE, visibility(R.id.visitors_badge));

        // Followers: the badge resets to the last server count and the who list opens.
        fragment.requireView().findViewById(R.id.who_sf_me_title).performClick();
        Intent who = nextStarted();
        assertEquals(CollectActivity.class.getName(), who.getComponent().getClassName());
        assertEquals(CollectActivity.TYPE_WHO_COLLECT, who.getStringExtra(CollectActivity.EXTRA_TYPE));
        waitUntil("follower badge reset", () -> visibility(R.id.other_sf_badge) == View.GONE);
        // The follower reset stores the last server count, 4.
        assertEquals(4, prefs().getInt("smc", -1));

        // The follows icon opens the same activity with the other list type.
        fragment.requireView().findViewById(R.id.sf_icon).performClick();
        Intent mine = nextStarted();
        assertEquals(CollectActivity.TYPE_ME_COLLECT, mine.getStringExtra(CollectActivity.EXTRA_TYPE));

        // Visitors: reset and the visitors page in the container.
        fragment.requireView().findViewById(R.id.visitors_value).performClick();
        Intent visitors = nextStarted();
        assertEquals(MEContainerJoyMeActivity.class.getName(), visitors.getComponent().getClassName());
        // The container activity receives the page class name and its arguments; the visitors page
        // gets type 1 and the history page below gets 2.
        assertEquals(VisitPage.class.getName(), visitors.getStringExtra(MEContainerJoyMeActivity.EXTRA_FRAGMENT));
        Bundle args = visitors.getBundleExtra(MEContainerJoyMeActivity.EXTRA_ARGS);
        assertEquals(1, args.getInt("visit_page_type"));
        waitUntil("visitor badge reset", () -> visibility(R.id.visitors_badge) == View.GONE);
        // The visitor reset stores 5.
        assertEquals(5, prefs().getInt("vstc", -1));

        fragment.requireView().findViewById(R.id.visit_history_icon).performClick();
        Intent history = nextStarted();
        assertEquals(2, history.getBundleExtra(MEContainerJoyMeActivity.EXTRA_ARGS).getInt("visit_page_type"));
    }

    @Test
    public void showingThePageAgainRefetchesBothCounts() {
        // The seen counts equal the server's 4 and 5, so no visitor badge shows.
        prefs().edit().putInt("smc", 4).putInt("vstc", 5).commit();
        showMyPage();
        waitUntil("counts", () -> text(R.id.visitors_value).equals("5"));
        assertEquals(View.GONE, visibility(R.id.visitors_badge));

        JsonObject visitor = new JsonObject();
        visitor.addProperty("userId", "u9001");
        visitor.addProperty("nickName", "Lena");
        // Adds one new visitor and one new follower; deepCopy keeps the two arrays from sharing
        // one element.
        server.data("stats.json").getAsJsonArray("visitors").add(visitor);
        server.data("stats.json").getAsJsonArray("whoCollects").add(visitor.deepCopy());
        // Hiding and then showing the fragment triggers the refetch, and each commitNow runs at
        // once.
        activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();

        waitUntil("refetched", () -> text(R.id.visitors_value).equals("6") && text(R.id.who_sf_me_value).equals("5"));
        // 6 visitors against the seen 5 gives "+1", and 5 followers against 4 also gives "+1".
        assertEquals("+1", text(R.id.visitors_badge));
        assertEquals(View.VISIBLE, visibility(R.id.visitors_badge));
        assertEquals("+1", text(R.id.other_sf_badge));
    }

    @Test
    public void groupsShowAsAppConfigSays() {
        // Only visitors are turned off, so the followers group stays visible.
        AppConfig.getInstance().showVisitors = false;
        showMyPage();
        // The visitor count is still fetched and set while its group is hidden.
        waitUntil("counts", () -> text(R.id.visitors_value).equals("5"));
        assertEquals(View.GONE, visibility(R.id.visitor_group));
        assertEquals(View.GONE, visibility(R.id.visitors_icon));
        assertEquals(View.GONE, visibility(R.id.visitors_badge));
        assertEquals(View.VISIBLE, visibility(R.id.who_sf_me_group));
        assertEquals(View.VISIBLE, visibility(R.id.who_sf_me_icon));
    }
}
