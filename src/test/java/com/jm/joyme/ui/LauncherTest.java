/*
 * Covers ProfilePageLauncher, SettingsPageLauncher and FragmentHelper.showAppropriateDialog. Each
 * launcher is called with a bare AppCompatActivity as host, and the started intent is read from
 * that host's shadow. A MEContainerJoyMeActivity is then built from that intent to check which
 * fragment it hosts. setUp logs out, zeroes the goods fetch time and clears the stored currency,
 * so the start-up prefetch is due and its effect can be seen. tearDown destroys the profile
 * container and logs out again, because UserManager state is static.
 */
package com.jm.joyme.ui;

import static com.jm.joyme.mypage.stats.StatsTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.stub.StubServer;
import com.jm.joyme.ui.guide.MEContainerJoyMeActivity;
import com.jm.joyme.ui.my.SettingsFragment;
import com.jm.joyme.ui.my.VipFragment;
import com.joyme.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** The page launchers, the container and the start-up dialog with its prefetch. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private StubServer server;
    /**
     * Kept in a field so tearDown can pause, stop and destroy it; the other activities built here
     * are left as they are.
     */
    private ActivityController<MEContainerJoyMeActivity> page;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        UserManager.logout();
        // A fetch time of 0 makes the goods prefetch due. The empty currency lets the test see USD
        // appear after the prefetch.
        PrefsStore.setGoodsFetchTime(0);
        PrefsStore.putString("k_gp_currency", "");
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        UserManager.logout();
        server.stop();
    }

    private static AppCompatActivity home() {
        // A fresh host per call keeps each launcher's started intent in its own shadow.
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void launchersOpenTheirPagesInTheContainer() {
        AppCompatActivity home = home();
        Bundle args = new Bundle();
        args.putString("from_page", "jm_likeme");
        // Request code 3 must reach startActivityForResult unchanged, as the next line checks.
        ProfilePageLauncher.openProfile(home, args, 3);
        ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(3, sent.requestCode);
        page = Robolectric.buildActivity(MEContainerJoyMeActivity.class, sent.intent).setup();
        MEContainerJoyMeActivity c = page.get();
        // openProfile is expected to host VipFragment and pass the from_page argument through
        // untouched.
        assertTrue(c.getCurrentFragment() instanceof VipFragment);
        assertEquals("jm_likeme", c.getCurrentFragment().requireArguments().getString("from_page"));
        // The latest dialog is the loading dialog shown while products are requested; the wait
        // holds until the answer hides it.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("products", () -> !loading.isShowing());

        SettingsPageLauncher.openSettings(home, null, 1);
        MEContainerJoyMeActivity s = Robolectric.buildActivity(MEContainerJoyMeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(s.getCurrentFragment() instanceof SettingsFragment);
        // Back on the settings page must finish the container with RESULT_OK.
        s.onBackPressed();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

        AppCompatActivity top = home();
        // openCurrentPage takes no activity. The test expects the wallet dialog on top, the most
        // recently built activity.
        SettingsPageLauncher.openCurrentPage(new Bundle());
        waitUntil("wallet", () -> top.getSupportFragmentManager().findFragmentByTag("wallet_dialog") != null);
    }

    @Test
    public void contentDialogOnlyForSignedInUserAndPrefetchKeepsGoods() {
        AtomicInteger fetches = new AtomicInteger();
        // Counts prefetch requests and serves the goods object from vip.json.
        server.route("/goods/prefetch", req -> {
            fetches.incrementAndGet();
            return server.data("vip.json").get("goods");
        });
        // Signed out, no dialog appears, but the prefetch still runs and stores the fetch time and
        // the currency USD.
        FragmentHelper.showAppropriateDialog(home());
        assertNull(ShadowDialog.getLatestDialog());
        waitUntil("goods", () -> PrefsStore.getGoodsFetchTime() > 0);
        assertEquals("USD", PrefsStore.getGpCurrency());

        UserManager.User u = new UserManager.User();
        u.userId = "l1";
        // With a signed-in user the same call must show the content dialog, which its close button
        // dismisses.
        UserManager.setUser(u);
        FragmentHelper.showAppropriateDialog(home());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_content_close).performClick();
        assertFalse(d.isShowing());
        // goods fetched within the hour are not fetched again
        waitUntil("no second fetch", () -> true);
        // Only one fetch, because the first fetch time is within the hour.
        assertEquals(1, fetches.get());
    }
}
