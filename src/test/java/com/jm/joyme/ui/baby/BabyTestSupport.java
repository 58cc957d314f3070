/*
 * Static helpers for fragment tests that run on Robolectric's main looper: hosting a fragment in a
 * plain FragmentActivity, laying out view trees at screen size, and two ways to wait. waitUntil
 * polls for a condition through StatsTestSupport, while settle drains the looper several times
 * with short sleeps in between.
 */
package com.jm.joyme.ui.baby;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jm.joyme.mypage.stats.StatsTestSupport;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Helpers shared by the baby-tab and feed tests: hosting a fragment and waiting on the network. */
public final class BabyTestSupport {
    private BabyTestSupport() {
    }

    /** Runs the main looper until cond holds (network answers arrive on it), at most ~10 s. */
    public static void waitUntil(BooleanSupplier cond) {
        StatsTestSupport.waitUntil("condition", cond);
    }

    /** Lets pending work (but no network) run. */
    public static void settle() {
        // Five rounds of idle-then-sleep, about 100 ms in all, let work posted from other threads
        // during a sleep reach the looper; the final idle runs whatever the last sleep let in.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than returning early with work still queued.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static FragmentActivity host(Fragment fragment) {
        // setup() takes the activity through create, start and resume, so the fragment added next
        // comes up at once.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction synchronously, so the fragment's view exists by the time
        // host returns.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "page").commitNow();
        // An explicit pass gives the views real sizes, so lists bind their visible rows before the
        // test reads them.
        layout(activity.getWindow().getDecorView());
        return activity;
    }

    /** Measures and lays out a view tree at the screen size, as a frame would. */
    public static void layout(View root) {
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    /** Scrolls the list to its last position and lays it out, which binds the footer there. */
    public static void scrollToEnd(RecyclerView list) {
        // Expects a non-empty adapter; an empty one would give position -1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list.getRootView());
    }
}
