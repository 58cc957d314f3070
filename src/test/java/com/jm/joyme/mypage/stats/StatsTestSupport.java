/*
 * Helpers shared by the page tests. waitUntil pumps the Robolectric main looper between polls, so
 * callbacks posted there from network threads actually run before the condition is checked.
 * resetStats clears global state between tests: it nulls the stats model held by BillingManager,
 * then cancels every EventSubscription still registered on the default EventBus. layout forces a
 * fixed-size measure and layout so a RecyclerView creates its view holders, and row builds on
 * layout to fetch one row.
 */
package com.jm.joyme.mypage.stats;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jm.joyme.k.billing.BillingManager;
import com.jm.joyme.utils.EventSubscription;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Helpers for the collect, my-page stats and visit page tests. */
public final class StatsTestSupport {
    private StatsTestSupport() {
    }

    /** Runs the main looper until the condition holds (network answers arrive there), at most 10 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // 1000 rounds with a 10 ms sleep give the roughly 10 s bound. Each round idles before it
        // checks, so a condition already met by posted work returns without sleeping.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // After the last round the condition is checked once more, so the failure message can name
        // what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * Drops the shared StatsViewModel so the next bind builds a fresh one, and cancels the page
     * shown subscriptions of dropped count models (in the app they live as long as the process),
     * so they no longer fetch on every show.
     */
    public static void resetStats() {
        BillingManager.INSTANCE.setStatsViewModel(null);
        EventBus bus = EventBus.getDefault();
        List<EventSubscription> stale = new ArrayList<>();
        try {
            // The keys of this private EventBus map are the registered subscribers; reading it by
            // reflection is how the EventSubscription instances are found.
            Field field = EventBus.class.getDeclaredField("typesBySubscriber");
            field.setAccessible(true);
            // Keys are copied into stale while holding the bus monitor and cancelled only after
            // the loop has left both the map and the lock.
            synchronized (bus) {
                for (Object subscriber : ((Map<?, ?>) field.get(bus)).keySet()) {
                    if (subscriber instanceof EventSubscription) {
                        stale.add((EventSubscription) subscriber);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (EventSubscription subscription : stale) {
            subscription.cancel();
        }
    }

    /** Lays the list out so its rows exist as child views. */
    public static void layout(RecyclerView list) {
        // An exact 1080 by 4000 pixel box gives the list a definite size, so layout binds as many
        // rows as fit in 4000 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The row view at the adapter position (after layout). */
    public static View row(RecyclerView list, int position) {
        layout(list);
        // This is null when the position is not laid out as a child, which the assert reports
        // together with the position.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("no row " + position, holder != null);
        return holder.itemView;
    }
}
