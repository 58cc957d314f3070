/*
 * Runs FedBabyHostFragment, whose ViewPager2 holds one FedBabyFragment per baby, against
 * StubServer and Robolectric's ShadowMediaPlayer. open() and showPage() lay out and poll until the
 * page for a given baby id exists and its video plays. The tests check that only the current page
 * plays and that the activity's VpViewModel tracks the current baby id. They also check that
 * likes, reports, chat and avatar taps reach the server or start the right activity. fed_play
 * events are counted from ShadowLog lines under the Analytics tag.
 */
package com.jm.joyme.ui.fedbaby;

import static com.jm.joyme.ui.baby.BabyTestSupport.host;
import static com.jm.joyme.ui.baby.BabyTestSupport.layout;
import static com.jm.joyme.ui.baby.BabyTestSupport.settle;
import static com.jm.joyme.ui.baby.BabyTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jm.joyme.im.ConversationJoyMeActivity;
import com.jm.joyme.network.model.BabyInfo;
import com.jm.joyme.stub.StubServer;
import com.jm.joyme.ui.baby.BabyInfoJoyMeActivity;
import com.jm.joyme.ui.widget.video.VideoView;
import com.joyme.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FedBabyHostFragmentTest {
    private StubServer server;
    /**
     * Set by open(), which every test calls first.
     */
    private FragmentActivity activity;
    private FedBabyHostFragment host;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // every video "plays": prepared at once, first frame right after start
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60_000, 0);
            // The rendering-start info fires 10 ms into playback; tests advance the clock past it
            // before checking the cover.
            info.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
    }

    @After
    public void tearDown() {
        server.stop();
        Fresco.shutDown();
    }

    private void open() {
        host = new FedBabyHostFragment();
        activity = host(host);
        // ViewPager2 builds its page fragments while its inner RecyclerView lays out, so each poll
        // lays out again before looking.
        waitUntil(() -> {
            layout(activity.getWindow().getDecorView());
            return page(20001) != null && page(20001).getView() != null;
        });
        // The wait ends only when the first page's video reports that it is playing, not merely
        // when the page exists.
        waitUntil(() -> video(page(20001)).isPlaying());
    }

    private FedBabyFragment page(long id) {
        // Pages are tagged "f" plus the adapter's item id, which here is the baby id rather than
        // the position.
        return (FedBabyFragment) host.getChildFragmentManager().findFragmentByTag("f" + id);
    }

    private static VideoView video(FedBabyFragment page) {
        try {
            // videoView is private, so it is read by reflection; a missing field becomes an
            // assertion failure.
            java.lang.reflect.Field f = FedBabyFragment.class.getDeclaredField("videoView");
            f.setAccessible(true);
            return (VideoView) f.get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Jumps without smooth scrolling, then waits for the target page to exist and for its video to
     * play, laying out on each poll as open() does.
     */
    private void showPage(int index, long id) {
        ((ViewPager2) host.getView().findViewById(R.id.fed_pager)).setCurrentItem(index, false);
        waitUntil(() -> {
            layout(activity.getWindow().getDecorView());
            return page(id) != null && page(id).getView() != null;
        });
        waitUntil(() -> video(page(id)).isPlaying());
    }

    private static View view(FedBabyFragment page, int id) {
        return page.getView().findViewById(id);
    }

    private List<String> fedPlays() {
        // Keeps only fed_play lines; tests clear ShadowLog before the step they measure, so plays
        // from open() are not counted.
        return ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("event fed_play ")).collect(Collectors.toList());
    }

    /**
     * The shared VpViewModel follows the current page, only that page's video plays, and leaving a
     * page pauses it. The first like tap sends the id once and swaps the icon; a second tap sends
     * nothing.
     */
    @Test
    public void pagesTheFeedPlayingOnlyTheCurrentBabyAndSendsALikeOnce() {
        open();
        VpViewModel vp = new androidx.lifecycle.ViewModelProvider(activity).get(VpViewModel.class);
        assertEquals(Long.valueOf(20001), vp.getBabyIdLiveData().getValue());
        FedBabyFragment first = page(20001);
        assertEquals("Lina", ((TextView) view(first, R.id.tv_name)).getText().toString());
        assertEquals("United States, 19", ((TextView) view(first, R.id.tv_country)).getText().toString());
        assertTrue(video(first).isPlaying());
        assertEquals(View.GONE, view(first, R.id.imv_play).getVisibility());
        // Advances the looper clock 200 ms so the scheduled rendering-start info fires and the
        // cover is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, view(first, R.id.imv_cover).getVisibility());

        showPage(1, 20004);
        assertEquals(Long.valueOf(20004), vp.getBabyIdLiveData().getValue());
        FedBabyFragment second = page(20004);
        assertTrue(video(second).isPlaying());
        assertFalse(video(first).isPlaying());
        // The page that was left is paused, and its play button shows.
        assertEquals(View.VISIBLE, view(first, R.id.imv_play).getVisibility());

        ImageView like = (ImageView) view(second, R.id.imv_like);
        // Compares the resource each drawable was created from, because the drawables themselves
        // cannot be compared by content here.
        assertEquals(R.mipmap.meet_zan, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        waitUntil(() -> server.data("baby.json").getAsJsonArray("likes").size() == 1);
        assertEquals("20004", server.data("baby.json").getAsJsonArray("likes").get(0).getAsString());
        assertEquals(R.mipmap.meet_zan_select, shadowOf(like.getDrawable()).getCreatedFromResId());
        // A second tap on an already liked page sends nothing: likes keeps a single entry.
        like.performClick();
        settle();
        assertEquals(1, server.data("baby.json").getAsJsonArray("likes").size());
    }

    @Test
    public void tapPausesAndPlayResumes() {
        open();
        FedBabyFragment first = page(20001);
        view(first, R.id.texture_video).performClick();
        assertFalse(video(first).isPlaying());
        assertEquals(View.VISIBLE, view(first, R.id.imv_play).getVisibility());
        view(first, R.id.imv_play).performClick();
        assertTrue(video(first).isPlaying());
        assertEquals(View.GONE, view(first, R.id.imv_play).getVisibility());
    }

    @Test
    public void hidingTheTabPausesOnlyTheCurrentPageAndShowingResumesIt() {
        open();
        showPage(1, 20004);
        FedBabyFragment first = page(20001);
        FedBabyFragment second = page(20004);
        ShadowLog.clear();

        // Hiding the host must pause only the page on screen and show its play button.
        activity.getSupportFragmentManager().beginTransaction().hide(host).commitNow();
        waitUntil(() -> !video(second).isPlaying());
        assertFalse(video(second).isPlaying());
        assertEquals(View.VISIBLE, view(second, R.id.imv_play).getVisibility());
        // only the current page paused, so only it reported fed_play
        assertEquals(1, fedPlays().size());
        assertTrue(fedPlays().get(0).contains("jm_baby_id=20004"));

        activity.getSupportFragmentManager().beginTransaction().show(host).commitNow();
        waitUntil(() -> video(second).isPlaying());
        assertTrue(video(second).isPlaying());
        // Showing again resumes the current page only; the page left earlier stays paused.
        assertFalse(video(first).isPlaying());
    }

    /**
     * Moving from 20001 to 20004 reports exactly one fed_play, for the page that was left, not for
     * the one just shown.
     */
    @Test
    public void fedPlayIsReportedOnlyForTheCurrentPage() {
        open();
        ShadowLog.clear();
        showPage(1, 20004);
        List<String> plays = fedPlays();
        assertEquals(1, plays.size());
        assertTrue(plays.get(0).contains("jm_baby_id=20001"));
    }

    @Test
    public void reportDialogSaysReportedWithANetworkAndStaysOpenWithout() {
        open();
        FedBabyFragment first = page(20001);
        view(first, R.id.imv_report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the report see no connection; the saved info is
        // restored before the second report.
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.item_scam).performClick();
        // Without a network the dialog toasts network_is_not_available and stays open.
        assertEquals(activity.getString(R.string.network_is_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.item_other).performClick();
        assertEquals(activity.getString(R.string.reported), ShadowToast.getTextOfLatestToast());
        // With a network the report toasts reported and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void chatOpensTheConversationAndAvatarOpensTheProfile() {
        open();
        FedBabyFragment first = page(20001);
        view(first, R.id.imv_chat).performClick();
        // The chat start needs a looper wait, while the profile start below is checked right after
        // the click.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationJoyMeActivity.class.getName(), chat.getComponent().getClassName());

        view(first, R.id.imv_avatar).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(BabyInfoJoyMeActivity.class.getName(), profile.getComponent().getClassName());
        BabyInfo baby = (BabyInfo) profile.getSerializableExtra(BabyInfoJoyMeActivity.EXTRA_BABY);
        // The profile receives a BabyInfo built from the page, with id and age held as strings.
        assertEquals("20001", baby.id);
        assertEquals("Lina", baby.name);
        assertEquals("19", baby.age);
    }
}
