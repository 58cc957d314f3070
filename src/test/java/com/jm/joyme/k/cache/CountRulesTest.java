/*
 * Checks how CountsViewModel and CountCacheImpl turn server counts into shown values and badges.
 * Counts come from stats.json on the stub server, last-seen counts live in the sp_utlc
 * preferences, and each badge is the growth since the last-seen count. The view model writes count
 * text and badge text and numbers into the seven LiveData fields passed to it, while
 * CountCacheImpl fetches the special and fc counts and reports back to it. The IO scheduler is
 * swapped for a trampoline so each fetch finishes on the calling thread.
 */
package com.jm.joyme.k.cache;

import static com.jm.joyme.mypage.stats.StatsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.mypage.stats.NonNullLiveData;
import com.jm.joyme.stub.StubServer;
import com.jm.joyme.utils.MutableIntLiveData;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The count and badge rules of CountsViewModel / CountCacheImpl. */
@RunWith(RobolectricTestRunner.class)
public class CountRulesTest {
    private StubServer server;
    /**
     * Follow and visitor counts are held as text, starting from 0.
     */
    private final MutableIntLiveData<Object> mySf = new MutableIntLiveData<>(0);
    private final MutableIntLiveData<Object> peerSf = new MutableIntLiveData<>(0);
    private final MutableIntLiveData<Object> visitors = new MutableIntLiveData<>(0);
    private final MutableIntLiveData<Object> visitHistory = new MutableIntLiveData<>(0);
    /**
     * Each badge holds text, starting at "0", plus the number returned by getCurrent.
     */
    private final NonNullLiveData<Object> sfMeBadge = new NonNullLiveData<>("0");
    private final NonNullLiveData<Object> visitorBadge = new NonNullLiveData<>("0");
    private final NonNullLiveData<Object> mySfBadge = new NonNullLiveData<>("0");

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Each fetch completes before the next step, so no fetch is skipped as still in flight.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Restores the default IO scheduler so later tests are unaffected.
        RxJavaPlugins.setIoSchedulerHandler(null);
        server.stop();
    }

    private static SharedPreferences prefs() {
        // The same preferences file the counts code persists to, with the keys smc, msc, vstc and
        // vstedc.
        return MeetJoyMeApp.getAppContext().getSharedPreferences("sp_utlc", Context.MODE_PRIVATE);
    }

    private CountsViewModel counts() {
        // The first argument is null here; constructing the view model is enough to start the
        // loads.
        return new CountsViewModel(null, mySf, peerSf, visitors, visitHistory, sfMeBadge, visitorBadge, mySfBadge);
    }

    private void addRows(String list, int n) {
        // Appends n rows to a stats.json list so that server count grows by n; babyId and userId
        // stay unique within the list.
        JsonArray rows = server.data("stats.json").getAsJsonArray(list);
        for (int i = 0; i < n; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("babyId", list + "-b" + i);
            row.addProperty("userId", list + "-u" + i);
            rows.add(row);
        }
    }

    @Test
    public void badgeIsTheGrowthSincePersistedCountCappedAt99() {
        prefs().edit().putInt("smc", 1).putInt("msc", 0).putInt("vstc", 9).commit();
        // myCollects already has 3 rows in the data, so 147 more make 150.
        addRows("myCollects", 147); // 150 in all
        counts();
        waitUntil("counts", () -> "150".equals(mySf.getValue()) && "5".equals(visitors.getValue()));
        assertEquals("4", peerSf.getValue());
        // 4 followers against the last seen 1 gives "+3", and getCurrent returns 3.
        assertEquals("+3", sfMeBadge.getValue());
        assertEquals(3, sfMeBadge.getCurrent());
        // 150 follows against 0 is a growth of 150: the number stored is 150 but the text caps at
        // "+99".
        assertEquals("+99", mySfBadge.getValue());
        assertEquals(150, mySfBadge.getCurrent());
        // Fewer visitors than last seen: no growth, stored as 0, text left as it was.
        assertEquals("0", visitorBadge.getValue());
        assertEquals(0, visitorBadge.getCurrent());
    }

    @Test
    public void resetAcceptsTheLastServerCount() {
        CountsViewModel counts = counts();
        // With nothing persisted, each badge equals the full count: 4 followers, 5 visitors and 3
        // follows.
        waitUntil("counts", () -> "+4".equals(sfMeBadge.getValue()) && "+5".equals(visitorBadge.getValue())
                && "+3".equals(mySfBadge.getValue()));
        // Each reset persists the last server count and clears its badge.
        counts.resetSpecialMe();
        counts.resetVisitors();
        counts.resetMeSpecial();
        waitUntil("reset", () -> "0".equals(sfMeBadge.getValue()) && "0".equals(visitorBadge.getValue())
                && "0".equals(mySfBadge.getValue()));
        assertEquals(4, prefs().getInt("smc", -1));
        assertEquals(5, prefs().getInt("vstc", -1));
        assertEquals(3, prefs().getInt("msc", -1));

        // The next load measures from there: one new follower is "+1".
        addRows("whoCollects", 1);
        // Setting the badge to "x" makes the wait see a new write rather than the earlier value.
        sfMeBadge.setValue("x");
        // A new CountCacheImpl over the same view model fetches again; 5 followers against the
        // stored 4 gives "+1".
        new CountCacheImpl(counts).fetchSpecial();
        waitUntil("next load", () -> "+1".equals(sfMeBadge.getValue()));
    }

    @Test
    public void failedFetchReShowsPersistedCountsAndALaterFetchStillRuns() throws Exception {
        // The persisted values to fall back to: msc 7, smc 8, vstc 9 and vstedc 10.
        prefs().edit().putInt("msc", 7).putInt("smc", 8).putInt("vstc", 9).putInt("vstedc", 10).commit();
        // An unsuccessful envelope for the special counts, an HTTP error for the visitor counts.
        server.route("/special/count", req -> {
            throw new StubServer.Failure(500, "busy");
        });
        server.route("/fc/count", req -> {
            throw new StubServer.Failure(1, "down", 503);
        });
        CountsViewModel listener = counts();
        CountCacheImpl cache = new CountCacheImpl(listener);
        // The "x" values ensure the wait sees the fallback writes rather than the initial "0".
        mySf.setValue("x");
        visitors.setValue("x");
        cache.fetchSpecial();
        cache.fetchFc();
        // Both failed fetches re-show the persisted counts: 7 follows and 9 visitors, plus 8
        // followers and 10 in the visit history.
        waitUntil("persisted counts", () -> "7".equals(mySf.getValue()) && "9".equals(visitors.getValue()));
        assertEquals("8", peerSf.getValue());
        assertEquals("10", visitHistory.getValue());

        // The server is back (a fresh one with the normal routes): the same cache fetches again.
        server.stop();
        server = StubServer.start();
        // The same cache instance must fetch again, so a failed request does not leave its kind
        // marked as in flight.
        cache.fetchSpecial();
        cache.fetchFc();
        // The normal data gives 3 follows, 5 visitors and 4 followers.
        waitUntil("server counts", () -> "3".equals(mySf.getValue()) && "5".equals(visitors.getValue()));
        assertEquals("4", peerSf.getValue());
    }
}
