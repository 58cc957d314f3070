/*
 * Hosts two swipeable tabs, the baby grid and the called list, each with a clickable title and an
 * underline view, plus a boost icon and a charm guide that both lead to the rank screen. The
 * titles, lines and fragments lists are filled in the same order, so one tab index addresses all
 * three, and selectTab keeps them in step with the pager. When charm ranking is enabled, a
 * non-empty rank list shows the boost icon. While the guide flag is still set, it also watches
 * billing status to show the guide to paid users. Hidden changes are forwarded to the current
 * child page.
 */
package com.jm.joyme.ui.baby;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.config.AppConfig;
import com.jm.joyme.network.NetResult;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.k.billing.BillingManager;
import com.jm.joyme.mypage.stats.UserPrivilege;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.ui.rank.RankActivity;
import com.jm.joyme.ui.rank.RankViewModel;
import com.joyme.chat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BabyTabFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Underline views indexed by tab position; only the selected one is visible.
     */
    private ArrayList<View> lines = new ArrayList<>();
    private ArrayList<View> titles = new ArrayList<>();
    private ViewPager2 viewPager;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Pages in tab order; TabPagerAdapter hands out these exact instances.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ImageView boostMeIcon;
    private ObjectAnimator boostAnimation;
    private View charmGuideView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fgmt_baby_tab, container, false);
        initViews();
        return rootView;
    }

    /**
     * Runs on every view creation and builds the tab lists, the pager, the boost animation and,
     * when enabled, the rank observer.
     */
    private void initViews() {
        // A recreated view fills the lists anew, so that one index still serves all three.
        titles.clear();
        lines.clear();
        fragments.clear();
        View babyTitle = rootView.findViewById(R.id.baby_title);
        babyTitle.setOnClickListener(this);
        titles.add(babyTitle);

        View callTitle = rootView.findViewById(R.id.baby_called_title);
        callTitle.setOnClickListener(this);
        titles.add(callTitle);

        View babyLine = rootView.findViewById(R.id.baby_line);
        View calledLine = rootView.findViewById(R.id.baby_called_line);
        lines.add(babyLine);
        lines.add(calledLine);

        fragments.add(new BabyListFragment());
        fragments.add(new CalledListFragment());

        tabPagerAdapter = new TabPagerAdapter(this);

        viewPager = rootView.findViewById(R.id.baby_viewpager);
        // With two pages, an offscreen limit of 1 keeps both page fragments alive, so switching
        // tabs does not rebuild either list.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(tabPagerAdapter);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Swipes reach selectTab here, so titles and underlines follow the pager as well
                // as title clicks.
                selectTab(position);
            }
        });

        selectTab(0);

        boostMeIcon = rootView.findViewById(R.id.ic_boost_me);
        // Each 1200 ms cycle pulses the icon to 110 % and 90 % of its size and back; a repeat
        // count of 4 plays it five times in all.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.1f, 1.0f, 0.9f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.1f, 1.0f, 0.9f, 1.0f);
        boostAnimation = ObjectAnimator.ofPropertyValuesHolder(boostMeIcon, scaleX, scaleY);
        boostAnimation.setDuration(1200);
        boostAnimation.setRepeatCount(4);
        boostMeIcon.setOnClickListener(v -> {
            onBoostClick(v);
        });

        if (AppConfig.getInstance().charmRankEnabled) {
            // The view model is scoped to this fragment, so its rank data outlives a recreated
            // view; results reach onRankLoaded through the observer registered here.
            RankViewModel rankViewModel = new ViewModelProvider(this).get(RankViewModel.class);
            rankViewModel.getRankList().observe(getViewLifecycleOwner(), ranks -> {
                onRankLoaded(ranks);
            });
            rankViewModel.loadRankList(true);
        }

        charmGuideView = rootView.findViewById(R.id.charm_guide);
        rootView.findViewById(R.id.charm_guide_btn).setOnClickListener(v -> {
            onCharmGuideClick(v);
        });
    }

    private void onBoostClick(View v) {
        openRankPage();
        Analytics.logEvent("btn_charm_into", Collections.emptyMap());
    }

    /**
     * An empty or null list leaves the icon as laid out. A non-empty one shows it and, if the
     * guide has not been dismissed, starts watching billing status.
     */
    private void onRankLoaded(List ranks) {
        if (ranks != null && !ranks.isEmpty()) {
            boostMeIcon.setVisibility(View.VISIBLE);
            if (PrefsStore.getBoolean("ca_charm_guide_show", true)) {
                BillingManager.getInstance().getUserBillingStatus().observe(getViewLifecycleOwner(), userPrivilegeNetResult -> {
                    onCharmStatusChanged(userPrivilegeNetResult);
                });
            }
        }
    }

    private void onCharmGuideClick(View v) {
        openRankPage();
        Analytics.logEvent("btn_charm_click_guide", Collections.emptyMap());
    }

    /**
     * Only a successful result for a paid user touches the guide; it is shown with a logged
     * exposure while the stored flag is true and hidden otherwise.
     */
    private void onCharmStatusChanged(NetResult<UserPrivilege> result) {
        if (!NetResult.isSuccess(result)) {
            return;
        }
        if (result.getData().paid) {
            if (PrefsStore.getBoolean("ca_charm_guide_show", true)) {
                charmGuideView.setVisibility(View.VISIBLE);
                Analytics.logExposure("charm_show_guide");
            } else {
                charmGuideView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The guide counts as seen only if it was on screen when the rank page opened; its flag is
     * then cleared so it is not shown again.
     */
    private void openRankPage() {
        startActivity(new Intent(getContext(), RankActivity.class));
        if (charmGuideView.isShown()) {
            charmGuideView.setVisibility(View.GONE);
            PrefsStore.putBoolean("ca_charm_guide_show", false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (viewPager != null) {
            int current = viewPager.getCurrentItem();
            // FragmentStateAdapter tags its fragments with "f" + item id
            String tag = "f" + tabPagerAdapter.getItemId(current);
            Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                fragment.onHiddenChanged(hidden);
            }
        }
        if (!hidden) {
            updateBoostAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBoostAnimation();
    }

    /**
     * Boosted users get no pulse. Otherwise the pulse runs only the first time, because a stored
     * flag is set before starting it and later resumes see it set.
     */
    private void updateBoostAnimation() {
        if (UserManager.isBoosted()) {
            boostAnimation.cancel();
        } else {
            boolean animationShown = PrefsStore.getBoolean("jm_k_bo_m_an", false);
            if (!animationShown) {
                PrefsStore.putBoolean("jm_k_bo_m_an", true);
                boostAnimation.start();
            }
        }
    }

    /**
     * Shows only the selected underline and marks only the selected title, then animates the pager
     * to that page.
     */
    public void selectTab(int index) {
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).setVisibility(index == i ? View.VISIBLE : View.INVISIBLE);
        }
        for (int i = 0; i < titles.size(); i++) {
            titles.get(i).setSelected(index == i);
        }
        viewPager.setCurrentItem(index, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baby_title:
                selectTab(0);
                break;
            case R.id.baby_called_title:
                selectTab(1);
                break;
        }
    }

    private class TabPagerAdapter extends FragmentStateAdapter {
        public TabPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the prepared instance rather than a new one, so the page at each position
            // matches the tab lists.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
