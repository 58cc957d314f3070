/*
 * Checks app start-up. The launcher intent must resolve to HomeJoyMeActivity, and the start-up
 * prefetch must store the currency served in vip.json. Each bottom tab must then show exactly its
 * own page. Pages are looked up by the tags home_0 to home_4, matching the tab order in the tabs
 * array.
 */
package com.jm.joyme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.Fragment;

import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.mypage.stats.StatsTestSupport;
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
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherStartsToHomeAndEachTabShowsItsPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MeetJoyMeApp);
        MeetJoyMeApp app = MeetJoyMeApp.getInstance();
        // Restricting the MAIN/LAUNCHER query to the app's own package makes resolveActivity
        // return the manifest's launcher entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(HomeJoyMeActivity.class.getName(), info.activityInfo.name);

        // Setting the component explicitly makes the built activity receive the same intent a
        // launcher would send.
        launch.setComponent(new ComponentName(app, info.activityInfo.name));
        HomeJoyMeActivity home = Robolectric.buildActivity(HomeJoyMeActivity.class, launch).setup().get();
        // the start-up prefetch keeps the currency that the VIP page's product request sends
        String currency = server.data("vip.json").getAsJsonObject("goods").get("currency").getAsString();
        // The prefetch answer arrives asynchronously, so the test polls until the stored currency
        // equals the one in the server data.
        StatsTestSupport.waitUntil("currency", () -> currency.equals(PrefsStore.getGpCurrency()));
        int[] tabs = {R.id.tab_baby, R.id.tab_feed, R.id.tab_nearby, R.id.tab_message, R.id.tab_my};
        // Walking from tab_my down to tab_baby makes every tab take a turn; the loop ends on
        // home_0.
        for (int i = tabs.length - 1; i >= 0; i--) {
            home.findViewById(tabs[i]).performClick();
            // Idling commits the fragment transaction the click posted before visibility is
            // checked.
            ShadowLooper.idleMainLooper();
            for (int j = 0; j < tabs.length; j++) {
                // findFragmentByTag must find all five tags after each click, otherwise
                // page.isVisible() throws. Only the clicked page may be visible, and it must have
                // a view.
                Fragment page = home.getSupportFragmentManager().findFragmentByTag("home_" + j);
                assertEquals(j == i, page.isVisible());
                assertFalse(j == i && page.getView() == null);
            }
        }
    }
}
