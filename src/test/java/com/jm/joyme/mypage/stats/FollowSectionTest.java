/*
 * Checks the follow button on the message tabs. MessageTabsFragment, added to a plain activity,
 * shows a badge of new follows from the stats code; a tap opens the following list and persists
 * the seen count. resetStats runs before and after each test so shared stats state does not carry
 * over.
 */
package com.jm.joyme.mypage.stats;

import static com.jm.joyme.mypage.stats.StatsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.im.message.MessageTabsFragment;
import com.jm.joyme.stub.StubServer;
import com.jm.joyme.ui.collect.CollectActivity;
import com.joyme.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The follow button of the message tabs (StatsViewModel.BINDER.bindFollowSection). */
@RunWith(RobolectricTestRunner.class)
public class FollowSectionTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        StatsTestSupport.resetStats();
    }

    @After
    public void tearDown() {
        StatsTestSupport.resetStats();
        server.stop();
    }

    @Test
    public void followBadgeShowsNewFollowsAndTheButtonOpensTheFollowingList() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageTabsFragment fragment = new MessageTabsFragment();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView badge = fragment.requireView().findViewById(R.id.follow_count_badge);
        // Nothing seen yet: all 3 users on my list are new.
        waitUntil("follow badge", () -> "+3".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());

        fragment.requireView().findViewById(R.id.imv_follow).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The tap must start CollectActivity with TYPE_ME_COLLECT.
        assertEquals(CollectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CollectActivity.TYPE_ME_COLLECT, intent.getStringExtra(CollectActivity.EXTRA_TYPE));
        // The tap also resets the badge: it hides once the count 3 is stored under msc.
        waitUntil("badge reset", () -> badge.getVisibility() == View.GONE);
        assertEquals(3, MeetJoyMeApp.getAppContext().getSharedPreferences("sp_utlc", Context.MODE_PRIVATE)
                .getInt("msc", -1));
    }
}
