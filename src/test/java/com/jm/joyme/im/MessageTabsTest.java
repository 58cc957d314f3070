/*
 * Drives the two-tab message screen hosted in a bare AppCompatActivity. The helpers find and pager
 * read the fragment field that open sets, so open must run first in every test. Tests cover
 * switching pages by title click and by pager selection, a recreated view, the single-page audit
 * mode, the likes badge fed by LikeMeManager and persisted through PrefsStore, the one-time follow
 * guide, and the follow button's navigation.
 */
package com.jm.joyme.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.jm.joyme.im.message.MessageTabsFragment;
import com.jm.joyme.network.LikeMeManager;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.ui.collect.CollectActivity;
import com.joyme.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTabsTest extends ImTestSupport {

    private MessageTabsFragment fragment;
    private AppCompatActivity activity;

    private void open() {
        fragment = new MessageTabsFragment();
        activity = host(AppCompatActivity.class, fragment);
    }

    private View find(int id) {
        // Looks up the fragment's current view, so after recreateView it returns views from the
        // new hierarchy.
        return fragment.getView().findViewById(id);
    }

    private ViewPager2 pager() {
        return (ViewPager2) find(R.id.chat_viewpager);
    }

    @Test
    public void twoTabsSwitchedByTitleAndSwipe() {
        open();
        assertEquals(2, pager().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, find(R.id.message_line).getVisibility());
        assertEquals(View.INVISIBLE, find(R.id.who_line).getVisibility());
        // At open, page 0 is selected: its underline is visible and the other underline is
        // INVISIBLE (it keeps its space) rather than GONE.
        assertTrue(find(R.id.common_toolbar_title).isSelected());

        find(R.id.common_toolbar_title_wholike).performClick();
        // idle runs the posted page-change work before the pager and underlines are checked.
        idle();
        assertEquals(1, pager().getCurrentItem());
        assertEquals(View.INVISIBLE, find(R.id.message_line).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.who_line).getVisibility());
        assertTrue(find(R.id.common_toolbar_title_wholike).isSelected());

        // a swipe selects the page: the underline follows
        pager().setCurrentItem(0, false);
        idle();
        assertEquals(View.VISIBLE, find(R.id.message_line).getVisibility());
        assertEquals(View.INVISIBLE, find(R.id.who_line).getVisibility());
    }

    @Test
    public void aRecreatedViewHasTwoPagesAndItsOwnTitles() {
        open();
        // After the view is destroyed and rebuilt, the adapter count and the title click handling
        // must belong to the new view, not the old one.
        recreateView(activity, fragment);
        assertEquals(2, pager().getAdapter().getItemCount());
        find(R.id.common_toolbar_title_wholike).performClick();
        idle();
        assertTrue(find(R.id.common_toolbar_title_wholike).isSelected());
        assertEquals(View.VISIBLE, find(R.id.who_line).getVisibility());
    }

    @Test
    public void auditModeShowsOnePage() {
        // The audit flag must be in the server data before signIn, so UserManager already reports
        // audit mode when the fragment builds its pager.
        server.data("im.json").getAsJsonObject("user").addProperty("auditMode", true);
        signIn();
        open();
        // Audit mode drops the second page: there is one page, and its title, underline and badge
        // are all GONE.
        assertEquals(1, pager().getAdapter().getItemCount());
        assertEquals(View.GONE, find(R.id.common_toolbar_title_wholike).getVisibility());
        assertEquals(View.GONE, find(R.id.who_line).getVisibility());
        assertEquals(View.GONE, find(R.id.like_me_count_txt).getVisibility());
    }

    @Test
    public void likesBadgeShowsTheNewCountAndClearsWhenTheLikesTabOpens() {
        open();
        TextView badge = (TextView) find(R.id.like_me_count_txt);
        // the first resume starts the load; event 9 brings the count
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertTrue(events.contains(9));
        // The stub data yields a new count of 4, shown as plain text without a plus sign.
        assertEquals("4", badge.getText().toString());

        find(R.id.common_toolbar_title_wholike).performClick();
        idle();
        // Opening the likes tab hides the badge, stores the shown count 4 under the prefs key and
        // zeroes the manager's new count, so the next load is measured against 4.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(4, PrefsStore.getInt("jm_k_l_m_c", 0));
        assertEquals(0, LikeMeManager.getInstance().getNewCount());

        // a later load finds nothing new
        LikeMeManager.getInstance().loadLikeUsers();
        // Counting the 9 events tells the second load apart from the first; with 4 already stored
        // and the same data, the badge stays hidden.
        waitFor(() -> events.stream().filter(e -> e == 9).count() == 2);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void followGuideShowsOnceForAFollowerAndOneTapHidesItForGood() {
        open();
        // The guide stays hidden until the k_follow_success flag is set.
        assertEquals(View.GONE, find(R.id.guide_layer).getVisibility());

        PrefsStore.putBoolean("k_follow_success", true);
        // Calling onHiddenChanged(false) directly makes the fragment recheck the guide without a
        // hide/show transaction.
        fragment.onHiddenChanged(false);
        assertEquals(View.VISIBLE, find(R.id.guide_layer).getVisibility());
        find(R.id.guide_button).performClick();
        assertEquals(View.GONE, find(R.id.guide_layer).getVisibility());

        // The follow flag is still set, yet the guide stays hidden, so the tap must record that
        // the guide was dismissed.
        fragment.onHiddenChanged(false);
        assertEquals(View.GONE, find(R.id.guide_layer).getVisibility());
    }

    @Test
    public void followButtonOpensTheFollowingList() {
        open();
        find(R.id.imv_follow).performClick();
        // Robolectric records the intents an activity starts on its shadow instead of launching
        // them.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectActivity.class.getName(), next.getComponent().getClassName());
    }
}
