/*
 * Keeps the counters and badge texts of the stats rows and the follow badge as LiveData in one
 * instance, which is created lazily and stored on BillingManager so every bound screen shares it.
 * The constructor hands all of these LiveData, and itself, to a CountsViewModel that serves as the
 * repository whose reset methods run on clicks. Binder is the entry point: bindStatsSection and
 * bindFollowSection wrap the fragment and root view in helper lambdas and run them against the
 * shared instance. Those helpers observe each LiveData with the fragment's view lifecycle to write
 * text and visibility, and they set click listeners that reset a count, open a screen and log an
 * analytics event.
 */
package com.jm.joyme.mypage.stats;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.config.AppConfig;
import com.jm.joyme.im.message.MessageTabsFragment;
import com.jm.joyme.k.billing.BillingManager;
import com.jm.joyme.k.billing.BooleanLiveData;
import com.jm.joyme.k.cache.CountListener;
import com.jm.joyme.k.cache.CountsViewModel;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.ui.VisitPageLauncher;
import com.jm.joyme.ui.collect.CollectActivity;
import com.jm.joyme.ui.my.MyFragment;
import com.jm.joyme.utils.MutableIntLiveData;
import com.joyme.chat.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.Map;

/**
 * The constructor is private, so in this code instances come only from Binder.withViewModel.
 */
public final class StatsViewModel {

    /**
     * Binder's constructor is private, so this is the only Binder created here.
     */
    public static final Binder BINDER = new Binder();

    /**
     * Holds no value until the BooleanLiveData source first emits true, and from then on it holds
     * AppConfig.showWhoSfMe as read at that moment.
     */
    private final MediatorLiveData<Boolean> whoSfMeVisible;

    /**
     * Same rule as whoSfMeVisible, but it copies AppConfig.showVisitors.
     */
    private final MediatorLiveData<Boolean> visitorGroupVisible;

    /**
     * Text for the other_sf_badge badge. It starts as "0", and a value equal to "0" keeps the
     * badge hidden. getCurrent() reads the NonNullLiveData's own copy, which changes only through
     * setCurrent, not through setValue.
     */
    private final NonNullLiveData<Object> sfCount;

    /**
     * Text for visitors_badge, with the same "0" rule and the same split between getValue and
     * getCurrent as sfCount.
     */
    private final NonNullLiveData<Object> visitorsCount;

    /**
     * Text for follow_count_badge in the message tabs view; the badge hides when this value is
     * exactly "0".
     */
    private final NonNullLiveData<Object> followCount;

    /**
     * The four int LiveData start at 0 and fill the *_value TextViews. Click handlers read their
     * getValue(), and a null there throws after the target screen has already opened.
     */
    private final MutableIntLiveData<Object> sfValue;

    private final MutableIntLiveData<Object> whoSfMeValue;

    private final MutableIntLiveData<Object> visitorsValue;

    private final MutableIntLiveData<Object> visitHistoryValue;

    /**
     * A CountsViewModel that receives every LiveData above. Clicks call its resetMeSpecial,
     * resetSpecialMe and resetVisitors methods.
     */
    private final CountListener repository;

    private StatsViewModel() {
        // Boxed once and shared as the start value of all four int LiveData.
        Integer num = 0;
        this.sfValue = new MutableIntLiveData<>(num);
        this.whoSfMeValue = new MutableIntLiveData<>(num);
        this.visitorsValue = new MutableIntLiveData<>(num);
        this.visitHistoryValue = new MutableIntLiveData<>(num);
        // String "0" is the start value because each badge visibility check compares against the
        // String "0".
        this.followCount = new NonNullLiveData<>("0");
        this.sfCount = new NonNullLiveData<>("0");
        this.visitorsCount = new NonNullLiveData<>("0");
        // Left without a value on purpose: the group observers in bindAll get nothing until a true
        // arrives.
        this.whoSfMeVisible = new MediatorLiveData<>();
        this.visitorGroupVisible = new MediatorLiveData<>();
        this.repository = new CountsViewModel(this, this.sfValue, this.whoSfMeValue, this.visitorsValue, this.visitHistoryValue, this.sfCount, this.visitorsCount, this.followCount);
        // One BooleanLiveData feeds both mediators. A MediatorLiveData only listens to its sources
        // while it has an active observer, so nothing is copied before a fragment binds.
        BooleanLiveData booleanLiveData = new BooleanLiveData();
        this.whoSfMeVisible.addSource(booleanLiveData, new Observer<Boolean>() {

            @Override
            public void onChanged(Boolean visibleToUser) {
                // Unboxing means a null emission would throw. A false emission leaves the last
                // visibility unchanged instead of hiding the group.
                if (visibleToUser) {
                    // The flag is read at emission time, so a later AppConfig change shows only
                    // after the next true.
                    StatsViewModel.this.whoSfMeVisible.setValue(AppConfig.getInstance().showWhoSfMe);
                }
            }
        });
        this.visitorGroupVisible.addSource(booleanLiveData, new Observer<Boolean>() {

            @Override
            public void onChanged(Boolean visibleToUser) {
                if (visibleToUser) {
                    StatsViewModel.this.visitorGroupVisible.setValue(AppConfig.getInstance().showVisitors);
                }
            }
        });
    }

    /**
     * Holds no state of its own; each bind call captures its fragment and view in new lambdas, and
     * the shared view model supplies the data.
     */
    public static final class Binder {

        private Binder() {
        }

        // Reuses the instance kept by BillingManager, creating it on first use.
        private final void withViewModel(Function1<? super StatsViewModel, Unit> block) {
            BillingManager billingManager = BillingManager.INSTANCE;
            StatsViewModel statsViewModel = billingManager.getStatsViewModel();
            if (statsViewModel == null) {
                statsViewModel = new StatsViewModel();
                billingManager.setStatsViewModel(statsViewModel);
            }
            // The block runs at once on the calling thread, with the instance just stored.
            // Bindings made inside therefore observe the same LiveData objects as every other
            // screen bound this way.
            block.invoke(statsViewModel);
        }

        /**
         * Captures the fragment, whose view lifecycle owns the observers, and the root view in
         * which target TextViews are looked up.
         */
        static final class BadgeBinder extends Lambda {
            final MyFragment $fragment;
            final View $view;

            BadgeBinder(MyFragment myFragment, View view) {
                super(3);
                this.$fragment = myFragment;
                this.$view = view;
            }

            // Shows each value in the TextView with the given id, then hands that view to onBound.
            public final void bindTextToView(LiveData liveData, final int viewId, final Function1 onBound) {
                // Tying observers to getViewLifecycleOwner stops them when the fragment's view is
                // destroyed, so a new view needs a new bind call. LiveData delivers the latest
                // value as soon as the owner is started.
                liveData.observe(this.$fragment.getViewLifecycleOwner(), new Observer<Object>() {
                    // The TextView is looked up once, when the observer is built. If the id is not
                    // in the view, the field is null and every change is ignored, including
                    // onBound.
                    private final TextView textView = $view.findViewById(viewId);

                    @Override
                    public void onChanged(Object value) {
                        TextView target = this.textView;
                        if (target != null) {
                            // A null value sets null text. onBound runs after the text, with the
                            // TextView, on every change, so its checks see the value just shown.
                            target.setText(value != null ? value.toString() : null);
                            Function1 callback = onBound;
                            if (callback != null) {
                                callback.invoke(target);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Binds only the follow button and its badge; the stats rows are not touched.
         */
        public final void bindFollowSection(MessageTabsFragment messageTabsFragment, View view) {
            withViewModel(new FollowBinder(messageTabsFragment, view));
        }

        public final void bindStatsSection(MyFragment myFragment, View view) {
            // Both helpers capture the same root view, so text bindings and click targets come
            // from one layout.
            final ViewClickBinder viewClickBinder = new ViewClickBinder(view);
            final BadgeBinder badgeBinder = new BadgeBinder(myFragment, view);
            withViewModel(new StatsBinder(myFragment, badgeBinder, view, viewClickBinder));
        }

        /**
         * Assigns click listeners by view id within the captured root view.
         */
        static final class ViewClickBinder extends Lambda implements Function2 {
            final View $view;

            ViewClickBinder(View view) {
                super(2);
                this.$view = view;
            }

            /**
             * Gives every view found among ids its own FunctionClickListener around the same
             * function. Ids missing from the view are skipped, and a null listener clears any
             * existing click listener on the views that are found.
             */
            public final void setClickListeners(int[] ids, Function1<? super View, Unit> listener) {
                for (int id : ids) {
                    View target = this.$view.findViewById(id);
                    if (target != null) {
                        View.OnClickListener onClickListener = null;
                        if (listener != null) {
                            onClickListener = new FunctionClickListener(listener);
                        }
                        target.setOnClickListener(onClickListener);
                    }
                }
            }

            @Override
            public Object invoke(Object ids, Object listener) {
                setClickListeners((int[]) ids, (Function1) listener);
                return Unit.INSTANCE;
            }
        }

        /**
         * Captures the helpers and the fragment; invoke binds every stats row of the given view
         * model.
         */
        static final class StatsBinder extends Lambda<Unit> implements Function1<StatsViewModel, Unit> {
            final BadgeBinder $badgeBinder;
            final MyFragment $fragment;
            final ViewClickBinder $listener;
            final View $view;

            StatsBinder(MyFragment myFragment, BadgeBinder badgeBinder, View view, ViewClickBinder viewClickBinder) {
                super(1);
                this.$fragment = myFragment;
                this.$badgeBinder = badgeBinder;
                this.$view = view;
                this.$listener = viewClickBinder;
            }

            /**
             * Steps run in this order: plain text first, then the group visibility observers, then
             * the badges whose callbacks read group visibility, then the click listeners.
             */
            public final void bindAll(final StatsViewModel statsViewModel) {
                // No onBound: these four counters only update text, and their visibility comes
                // from the groups.
                this.$badgeBinder.bindTextToView(statsViewModel.sfValue, R.id.sf_value, null);
                this.$badgeBinder.bindTextToView(statsViewModel.whoSfMeValue, R.id.who_sf_me_value, null);
                this.$badgeBinder.bindTextToView(statsViewModel.visitorsValue, R.id.visitors_value, null);
                this.$badgeBinder.bindTextToView(statsViewModel.visitHistoryValue, R.id.visit_history_value, null);
                // Controls the whole who_sf_me row through a constraint Group.
                statsViewModel.whoSfMeVisible.observe(this.$fragment.getViewLifecycleOwner(), new Observer<Boolean>() {
                    private final Group group;

                    {
                        // The result is used without a null check, so the layout must contain
                        // who_sf_me_group, or binding throws NullPointerException.
                        Group found = $view.findViewById(R.id.who_sf_me_group);
                        // Replaces any ids the layout gave the group, so exactly these three views
                        // follow its visibility.
                        found.setReferencedIds(new int[]{R.id.who_sf_me_icon, R.id.who_sf_me_title, R.id.who_sf_me_value});
                        group = found;
                    }

                    @Override
                    public void onChanged(Boolean visible) {
                        updateVisibility(visible.booleanValue());
                    }

                    public void updateVisibility(boolean visible) {
                        // GONE rather than INVISIBLE, so hidden rows give up their layout space.
                        this.group.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                });
                statsViewModel.visitorGroupVisible.observe(this.$fragment.getViewLifecycleOwner(), new Observer<Boolean>() {
                    private final Group group;

                    {
                        // visitor_group must also exist, or binding throws NullPointerException.
                        Group found = $view.findViewById(R.id.visitor_group);
                        // The group's members are set in code here, as for the who_sf_me row.
                        found.setReferencedIds(new int[]{R.id.visitors_icon, R.id.visitors_title, R.id.visitors_value});
                        group = found;
                    }

                    @Override
                    public void onChanged(Boolean visible) {
                        updateVisibility(visible.booleanValue());
                    }

                    public void updateVisibility(boolean visible) {
                        this.group.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                });
                // Runs after each sfCount text update. It shows the badge only when
                // who_sf_me_group is VISIBLE and sfCount is not "0". Example: "3" with the group
                // GONE gives GONE, and "3" with the group VISIBLE gives VISIBLE. A later change of
                // the group alone does not run this again; the badge catches up on the next
                // sfCount change.
                final class SfBadgeVisibility extends Lambda<Unit> implements Function1<TextView, Unit> {
                    SfBadgeVisibility() {
                        super(1);
                    }

                    public final void applyVisibility(TextView textView) {
                        boolean visible = false;
                        // Looked up on each call rather than cached, so the group's current
                        // visibility is read.
                        Group group = StatsBinder.this.$view.findViewById(R.id.who_sf_me_group);
                        boolean groupShown = group.getVisibility() == View.VISIBLE;
                        // areEqual uses equals, so only a value equal to the String "0" counts as
                        // zero; an Integer 0 would still show the badge.
                        if (groupShown && (!Intrinsics.areEqual(statsViewModel.sfCount.getValue(), "0"))) {
                            visible = true;
                        }
                        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public Unit invoke(TextView textView) {
                        applyVisibility(textView);
                        return Unit.INSTANCE;
                    }
                }

                // The badge lives in other_sf_badge, but its visibility follows the who_sf_me
                // group rather than the sf row.
                this.$badgeBinder.bindTextToView(statsViewModel.sfCount, R.id.other_sf_badge, new SfBadgeVisibility());
                // Same rule for visitors_badge: it is shown only while visitor_group is VISIBLE
                // and visitorsCount is not "0".
                final class VisitorsBadgeVisibility extends Lambda<Unit> implements Function1<TextView, Unit> {
                    VisitorsBadgeVisibility() {
                        super(1);
                    }

                    public final void applyVisibility(TextView textView) {
                        boolean visible = false;
                        Group group = StatsBinder.this.$view.findViewById(R.id.visitor_group);
                        boolean groupShown = group.getVisibility() == View.VISIBLE;
                        if (groupShown && (!Intrinsics.areEqual(statsViewModel.visitorsCount.getValue(), "0"))) {
                            visible = true;
                        }
                        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public Unit invoke(TextView textView) {
                        applyVisibility(textView);
                        return Unit.INSTANCE;
                    }
                }

                // Bound after the visitor group observer, like the sf badge after its group.
                this.$badgeBinder.bindTextToView(statsViewModel.visitorsCount, R.id.visitors_badge, new VisitorsBadgeVisibility());
                // Shared by the sf value, icon and title.
                final class SfClick extends Lambda<Unit> implements Function1<View, Unit> {
                    SfClick() {
                        super(1);
                    }

                    public final void handleClick(View view) {
                        // The reset comes first. The count logged below is read from sfValue
                        // afterwards, so it shows whatever resetMeSpecial left there.
                        statsViewModel.repository.resetMeSpecial();
                        CollectActivity.Launcher launcher = CollectActivity.LAUNCHER;
                        FragmentActivity activity = StatsBinder.this.$fragment.requireActivity();
                        CollectActivity.Launcher.startMySfDefault(launcher, activity, null, 2, null);
                        // sfValue starts at 0, so it normally has a value. Example: a value of 5
                        // logs "my_sf" with {count=5} and no badge.
                        Object count = statsViewModel.sfValue.getValue();
                        if (count != null) {
                            StatsReporter.reportEventInternal("my_sf", count.toString(), null);
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }

                    @Override
                    public Unit invoke(View view) {
                        handleClick(view);
                        return Unit.INSTANCE;
                    }
                }

                // All three views of the row share this one SfClick instance.
                this.$listener.setClickListeners(new int[]{R.id.sf_value, R.id.sf_icon, R.id.sf_title}, new SfClick());
                // Uses resetSpecialMe, a different reset from the resetMeSpecial that the sf row
                // and the follow button call.
                final class WhoSfMeClick extends Lambda<Unit> implements Function1<View, Unit> {
                    WhoSfMeClick() {
                        super(1);
                    }

                    public final void handleClick(View view) {
                        statsViewModel.repository.resetSpecialMe();
                        CollectActivity.Launcher launcher = CollectActivity.LAUNCHER;
                        FragmentActivity activity = StatsBinder.this.$fragment.requireActivity();
                        launcher.startWhoSfMe(activity);
                        Object count = statsViewModel.whoSfMeValue.getValue();
                        if (count != null) {
                            // The badge comes from sfCount.getCurrent(), not getValue(). Example:
                            // whoSfMeValue 4 and a current value of "2" log "sf_me" with {count=4,
                            // badge=2}.
                            StatsReporter.reportEvent("sf_me", count.toString(), statsViewModel.sfCount.getCurrent().toString());
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }

                    @Override
                    public Unit invoke(View view) {
                        handleClick(view);
                        return Unit.INSTANCE;
                    }
                }

                this.$listener.setClickListeners(new int[]{R.id.who_sf_me_icon, R.id.who_sf_me_value, R.id.who_sf_me_title}, new WhoSfMeClick());
                final class VisitorsClick extends Lambda<Unit> implements Function1<View, Unit> {
                    VisitorsClick() {
                        super(1);
                    }

                    public final void handleClick(View view) {
                        // Passes getActivity(), which can be null once the fragment is detached,
                        // whereas the other rows call requireActivity().
                        statsViewModel.repository.resetVisitors();
                        VisitPageLauncher.openVisitorList(StatsBinder.this.$fragment.getActivity());
                        Object count = statsViewModel.visitorsValue.getValue();
                        if (count != null) {
                            // Example: visitorsValue 7 and visitorsCount current "1" log "visitor"
                            // with {count=7, badge=1}.
                            StatsReporter.reportEvent("visitor", count.toString(), statsViewModel.visitorsCount.getCurrent().toString());
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }

                    @Override
                    public Unit invoke(View view) {
                        handleClick(view);
                        return Unit.INSTANCE;
                    }
                }

                this.$listener.setClickListeners(new int[]{R.id.visitors_icon, R.id.visitors_value, R.id.visitors_title}, new VisitorsClick());
                final class VisitHistoryClick extends Lambda<Unit> implements Function1<View, Unit> {
                    VisitHistoryClick() {
                        super(1);
                    }

                    public final void handleClick(View view) {
                        // The visit history row has no repository reset; it only opens the history
                        // page and logs its count.
                        VisitPageLauncher.openVisitHistory(StatsBinder.this.$fragment.getActivity());
                        Object count = statsViewModel.visitHistoryValue.getValue();
                        if (count != null) {
                            StatsReporter.reportEventInternal("visit_history", count.toString(), null);
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }

                    @Override
                    public Unit invoke(View view) {
                        handleClick(view);
                        return Unit.INSTANCE;
                    }
                }

                // Unlike the other rows, the icon id here is visit_history_icon, so that view must
                // exist in the layout to receive the listener.
                this.$listener.setClickListeners(new int[]{R.id.visit_history_icon, R.id.visit_history_value, R.id.visit_history_title}, new VisitHistoryClick());
            }

            @Override
            public Unit invoke(StatsViewModel statsViewModel) {
                bindAll(statsViewModel);
                return Unit.INSTANCE;
            }
        }

        /**
         * Binds the follow entry in the message tabs view against the shared view model.
         */
        static final class FollowBinder extends Lambda<Unit> implements Function1<StatsViewModel, Unit> {
            final MessageTabsFragment $fragment;
            final View $view;

            FollowBinder(MessageTabsFragment messageTabsFragment, View view) {
                super(1);
                this.$fragment = messageTabsFragment;
                this.$view = view;
            }

            public final void bindFollowButton(final StatsViewModel statsViewModel) {
                // imv_follow is used without a null check, so it must exist in the view.
                this.$view.findViewById(R.id.imv_follow).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {
                        // The event is logged before the reset, so k_followed_new carries the
                        // follow count shown at the moment of the click.
                        Map<String, String> params = new HashMap<>();
                        params.put("k_followed_new", statsViewModel.followCount.getCurrent().toString());
                        String userId = UserManager.getUserId();
                        params.put("jm_k_us", userId);
                        Analytics.logEvent("k_entry_follow_im", params);
                        // Same reset that the sf row uses.
                        statsViewModel.repository.resetMeSpecial();
                        CollectActivity.Launcher launcher = CollectActivity.LAUNCHER;
                        FragmentActivity activity = FollowBinder.this.$fragment.requireActivity();
                        launcher.startFollowing(activity);
                    }
                });
                statsViewModel.followCount.observe(this.$fragment.getViewLifecycleOwner(), new Observer<Object>() {
                    private final TextView textView = $view.findViewById(R.id.follow_count_badge);

                    @Override
                    public void onChanged(Object value) {
                        TextView badge = this.textView;
                        if (badge != null) {
                            badge.setText(value != null ? value.toString() : null);
                            // Visibility is read back from followCount rather than from value; both
                            // come from the same LiveData.
                            Object count = statsViewModel.followCount.getValue();
                            // The badge is shown unless the text is exactly "0". A null count
                            // gives null, which is not equal to "0", so the badge shows. Example:
                            // "5" gives VISIBLE, "0" gives GONE.
                            badge.setVisibility(!Intrinsics.areEqual(count != null ? count.toString() : null, "0") ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }

            @Override
            public Unit invoke(StatsViewModel statsViewModel) {
                bindFollowButton(statsViewModel);
                return Unit.INSTANCE;
            }
        }
    }
}
