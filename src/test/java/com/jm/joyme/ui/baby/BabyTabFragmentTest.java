/*
 * Drives BabyTabFragment inside a bare FragmentActivity under Robolectric, against a StubServer
 * started fresh for each test. The tests cover the two-page title bar, the boost icon that leads
 * to RankActivity, the charm guide and the one-time boost animation. Each test builds a fragment
 * and hosts it with BabyTestSupport.host. It then polls the main looper with waitUntil for changes
 * driven by network answers, or calls settle when it must show that nothing more happens. setUp
 * and tearDown both reset process-wide state (charmRankEnabled, the logged-in user, the billing
 * status) so one test's changes do not reach the next.
 */
package com.jm.joyme.ui.baby;

import static com.jm.joyme.ui.baby.BabyTestSupport.host;
import static com.jm.joyme.ui.baby.BabyTestSupport.layout;
import static com.jm.joyme.ui.baby.BabyTestSupport.settle;
import static com.jm.joyme.ui.baby.BabyTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jm.joyme.config.AppConfig;
import com.jm.joyme.im.ImTestSupport;
import com.jm.joyme.k.billing.BillingManager;
import com.jm.joyme.mypage.stats.UserPrivilege;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.stub.StubServer;
import com.jm.joyme.ui.rank.RankActivity;
import com.joyme.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BabyTabFragmentTest {
    /**
     * A new server per test gives fresh routes and data; tests that override a route do so before
     * hosting the fragment, so its first requests already see the override.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AppConfig.getInstance().charmRankEnabled = true;
        // Each test starts with no user, so only tests that call UserManager.setUser run with one.
        UserManager.logout();
    }

    @After
    public void tearDown() {
        server.stop();
        // billing status is process-wide: leave an unpaid one that the next reader refetches
        UserPrivilege unpaid = new UserPrivilege();
        unpaid.hasExtraFlag = true;
        // Overwrites the paid status that the charm-guide test pushes into the shared repository,
        // which would otherwise carry into later tests.
        BillingManager.getInstance().getRepository().updateStatus(unpaid);
        AppConfig.getInstance().charmRankEnabled = true;
        UserManager.logout();
        // Releases Fresco's process-wide state after each test.
        Fresco.shutDown();
    }

    private static View find(BabyTabFragment f, int id) {
        return f.getView().findViewById(id);
    }

    /**
     * The animator sits in a private field, so it is read by reflection; the tests need the
     * instance itself to check isStarted and to cancel it.
     */
    private static ObjectAnimator boost(BabyTabFragment f) throws Exception {
        java.lang.reflect.Field field = BabyTabFragment.class.getDeclaredField("boostAnimation");
        field.setAccessible(true);
        return (ObjectAnimator) field.get(f);
    }

    /**
     * Title taps and pager changes must keep selection and underline in step. Page 0 selects
     * baby_title and shows baby_line; page 1 selects baby_called_title, shows baby_called_line and
     * makes baby_line INVISIBLE.
     */
    @Test
    public void titlesAndSwipeSwitchPagesAndTheBoostIconOpensTheRankList() {
        BabyTabFragment f = new BabyTabFragment();
        FragmentActivity activity = host(f);
        ViewPager2 pager = (ViewPager2) find(f, R.id.baby_viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(find(f, R.id.baby_title).isSelected());
        assertEquals(View.VISIBLE, find(f, R.id.baby_line).getVisibility());

        find(f, R.id.baby_called_title).performClick();
        // The click only asks the pager to move; the page change lands on a later looper turn,
        // hence the wait before asserting.
        waitUntil(() -> pager.getCurrentItem() == 1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(find(f, R.id.baby_called_title).isSelected());
        assertFalse(find(f, R.id.baby_title).isSelected());
        assertEquals(View.VISIBLE, find(f, R.id.baby_called_line).getVisibility());
        assertEquals(View.INVISIBLE, find(f, R.id.baby_line).getVisibility());

        // a swipe ends in the pager's page change, which moves the underline back
        pager.setCurrentItem(0, false);
        waitUntil(() -> find(f, R.id.baby_title).isSelected());
        assertTrue(find(f, R.id.baby_title).isSelected());
        assertEquals(View.INVISIBLE, find(f, R.id.baby_called_line).getVisibility());

        // The icon only appears after the rank list answers with entries (see the empty-list
        // test), so the test waits before clicking it.
        waitUntil(() -> find(f, R.id.ic_boost_me).getVisibility() == View.VISIBLE);
        find(f, R.id.ic_boost_me).performClick();
        // Robolectric records the started intent instead of launching it, so the rank screen is
        // built from that intent by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RankActivity.class.getName(), started.getComponent().getClassName());

        RankActivity rank = Robolectric.buildActivity(RankActivity.class, started).setup().get();
        RecyclerView list = rank.findViewById(R.id.rank_recycler_view);
        // The wait covers the network answer of four rank rows; the layout that follows binds the
        // visible view holders so position 0 can be read.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        layout(rank.getWindow().getDecorView());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Lina", ((TextView) first.itemView.findViewById(R.id.tv_name)).getText().toString());
        // Ranks are 1-based: the row at adapter position 0 shows "1".
        assertEquals("1", ((TextView) first.itemView.findViewById(R.id.tv_rank)).getText().toString());
    }

    /**
     * After the view is recreated, the pager still has two pages and the title clicks are wired to
     * the new views. No wait is needed here because the title selection and underline change at
     * once on click.
     */
    @Test
    public void aRecreatedViewHasTwoPagesAndItsOwnTitles() {
        BabyTabFragment f = new BabyTabFragment();
        FragmentActivity activity = host(f);
        ImTestSupport.recreateView(activity, f);
        assertEquals(2, ((ViewPager2) find(f, R.id.baby_viewpager)).getAdapter().getItemCount());
        find(f, R.id.baby_called_title).performClick();
        assertTrue(find(f, R.id.baby_called_title).isSelected());
        assertEquals(View.VISIBLE, find(f, R.id.baby_called_line).getVisibility());
    }

    /**
     * Counts requests to /rank/list. With charmRankEnabled false, the fragment must never call it
     * and must keep the boost icon GONE.
     */
    @Test
    public void rankListIsNotLoadedWhenCharmRankIsOff() {
        AtomicInteger rankRequests = new AtomicInteger();
        server.route("/rank/list", req -> {
            rankRequests.incrementAndGet();
            return new com.google.gson.JsonArray();
        });
        // Set after setUp turned it on, and before host, so the fragment already sees it off when
        // it starts.
        AppConfig.getInstance().charmRankEnabled = false;
        BabyTabFragment f = new BabyTabFragment();
        host(f);
        // settle instead of waitUntil, because the expected outcome is that no request ever
        // arrives.
        settle();
        assertEquals(0, rankRequests.get());
        assertEquals(View.GONE, find(f, R.id.ic_boost_me).getVisibility());
    }

    /**
     * An empty array answer leaves nothing to boost, so the icon stays GONE rather than merely
     * INVISIBLE.
     */
    @Test
    public void emptyRankListLeavesTheBoostIconHidden() {
        server.route("/rank/list", req -> new com.google.gson.JsonArray());
        BabyTabFragment f = new BabyTabFragment();
        host(f);
        settle();
        assertEquals(View.GONE, find(f, R.id.ic_boost_me).getVisibility());
    }

    /**
     * A user plus a paid status makes the guide appear. Its button hides it and stores false under
     * ca_charm_guide_show; the read defaults to true, so false proves the value was written. A
     * second fragment then reads that preference and keeps the guide hidden.
     */
    @Test
    public void charmGuideShowsForAPaidUserUntilTheRankPageIsOpenedOnce() {
        UserManager.User user = new UserManager.User();
        user.userId = "10001";
        UserManager.setUser(user);
        UserPrivilege paid = new UserPrivilege();
        paid.paid = true;
        // Pushes a paid status into the shared billing repository; tearDown replaces it.
        BillingManager.getInstance().getRepository().updateStatus(paid);

        BabyTabFragment f = new BabyTabFragment();
        host(f);
        waitUntil(() -> find(f, R.id.charm_guide).getVisibility() == View.VISIBLE);
        find(f, R.id.charm_guide_btn).performClick();
        assertEquals(View.GONE, find(f, R.id.charm_guide).getVisibility());
        assertFalse(PrefsStore.getBoolean("ca_charm_guide_show", true));

        BabyTabFragment again = new BabyTabFragment();
        host(again);
        waitUntil(() -> find(again, R.id.ic_boost_me).getVisibility() == View.VISIBLE);
        // The visible boost icon shows the rank load has finished, and settle gives any later
        // guide check time to run before asserting the guide stayed GONE.
        settle();
        assertEquals(View.GONE, find(again, R.id.charm_guide).getVisibility());
    }

    /**
     * Same flow with no user and no paid status: once the rank list has loaded, the guide stays
     * hidden.
     */
    @Test
    public void unpaidUserGetsNoCharmGuide() {
        BabyTabFragment f = new BabyTabFragment();
        host(f);
        waitUntil(() -> find(f, R.id.ic_boost_me).getVisibility() == View.VISIBLE);
        settle();
        assertEquals(View.GONE, find(f, R.id.charm_guide).getVisibility());
    }

    /**
     * The first hosting with no boosted user starts the animation and sets jm_k_bo_m_an; once the
     * flag is true, onHiddenChanged(false) does not start it again. With the flag cleared but a
     * boosted user, the animation never starts and the flag stays false.
     */
    @Test
    public void boostAnimationPlaysOnceUnlessBoosted() throws Exception {
        BabyTabFragment f = new BabyTabFragment();
        host(f);
        assertTrue(boost(f).isStarted());
        assertTrue(PrefsStore.getBoolean("jm_k_bo_m_an", false));
        // Cancelling first makes isStarted false, so the next assertion proves that showing the
        // fragment again did not begin a new run.
        boost(f).cancel();
        f.onHiddenChanged(false);
        assertFalse(boost(f).isStarted());

        // Cleared so the boosted case depends on the user alone, not on the flag left by the first
        // half.
        PrefsStore.putBoolean("jm_k_bo_m_an", false);
        UserManager.User user = new UserManager.User();
        user.userId = "10001";
        user.boosted = true;
        UserManager.setUser(user);
        BabyTabFragment boosted = new BabyTabFragment();
        host(boosted);
        assertFalse(boost(boosted).isStarted());
        assertFalse(PrefsStore.getBoolean("jm_k_bo_m_an", false));
    }
}
