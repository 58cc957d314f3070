/*
 * Hosts the message tabs: the conversation list and, outside audit mode, the like-me page, in a
 * ViewPager2. Tab titles and underline views sit in lists parallel to the page list by index, and
 * selectTab keeps titles, underlines and pager in step. A badge shows LikeMeManager's new-like
 * count and is cleared when the like tab opens. A follow guide overlay is shown until its first
 * click, counted in PrefsStore. Resume, unhide and event code 9 refresh the like data.
 */
package com.jm.joyme.im.message;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.binding.MessageTabsBinding;
import com.jm.joyme.im.event.ConversationEvents;
import com.jm.joyme.mypage.stats.StatsViewModel;
import com.jm.joyme.network.LikeMeManager;
import com.jm.joyme.network.model.LikeMeUser;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.ui.BaseFragment;
import com.joyme.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageTabsFragment extends BaseFragment implements View.OnClickListener{

    private View rootView;
    private MessageTabsBinding binding;

    /**
     * Index i in messageLines and tabViews belongs to page i; in audit mode each holds only the
     * chat entry.
     */
    private ArrayList<View> messageLines = new ArrayList<>();
    private ArrayList<View> tabViews = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();

    private LikeMeFragment likeMeFragment;

    // 喜欢我
    private TextView likeCountText;
    /**
     * Total number of liked users at the last update; saved to prefs when the like tab is opened.
     */
    public int likeCount;
    private ObjectAnimator likeAnimator;

    private void initViews() {
        // A recreated view fills the view lists anew, so that index i still belongs to page i. The
        // pages are made once: the pager of a recreated view restores the same ones.
        messageLines.clear();
        tabViews.clear();
        boolean firstView = tabFragments.isEmpty();
        View chatTitle = rootView.findViewById(R.id.common_toolbar_title);
        chatTitle.setOnClickListener(this);
        tabViews.add(chatTitle);
        View wholikeTitle = rootView.findViewById(R.id.common_toolbar_title_wholike);
        wholikeTitle.setOnClickListener(this);

        likeCountText = rootView.findViewById(R.id.like_me_count_txt);

        View messageLine = rootView.findViewById(R.id.message_line);
        messageLines.add(messageLine);
        View whoLine = rootView.findViewById(R.id.who_line);

        // Page 0 is always the conversation list.
        if (firstView) tabFragments.add(new ConversationListFragment());

        // In audit mode the like page, its title, line and badge are all absent, and
        // likeMeFragment stays null, so updateLikeCount returns at once.
        if (UserManager.isAuditMode()) { // 检查合规
            wholikeTitle.setVisibility(View.GONE);
            whoLine.setVisibility(View.GONE);
            likeCountText.setVisibility(View.GONE);
        } else {
            if (firstView) {
                likeMeFragment = new LikeMeFragment();
                tabFragments.add(likeMeFragment);
            }
            tabViews.add(wholikeTitle);
            messageLines.add(whoLine);
        }

        pagerAdapter = new TabsAdapter(this);
        viewPager = rootView.findViewById(R.id.chat_viewpager);
        // With at most two pages, a limit of 1 keeps both pages alive while either is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // Swipes reach selectTab through onPageSelected, and title taps reach it through onClick,
        // so both paths update titles, underlines and the badge.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectTab(position);
            }
        });
        // Opens on the chat tab.
        selectTab(0);

        binding.guideButton.setOnClickListener(v -> {
            onGuideClicked(v);
        });
    }

    /**
     * The guide hides on click, and the stored count rises from 0 to 1, so showGuideIfNeeded never
     * shows it again.
     */
    private void onGuideClicked(View v) {
        // 上报点击事件
        HashMap<String, String> map = new HashMap<>();
        map.put("jm_k_us", UserManager.getUserStatus());
        Analytics.trackEvent("k_guide_follow_im", map);

        // 隐藏引导层
        binding.guideLayer.setVisibility(View.GONE);
        // 累加引导展示次数
        int guideCount = PrefsStore.getInt("k_guide_follow_layer_show_count", 0);
        guideCount += 1;
        PrefsStore.putInt("k_guide_follow_layer_show_count", guideCount);
    }

    private TabsAdapter pagerAdapter;
    private ViewPager2 viewPager;

    /**
     * Hands out the instances already in tabFragments instead of building new pages.
     */
    private class TabsAdapter extends FragmentStateAdapter {

        public TabsAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return tabFragments.size();
        }
    }

    private void selectTab(int position) {
        for(int i = 0, vn = messageLines.size(); i < vn; i++) {
            messageLines.get(i).setVisibility(position == i ? View.VISIBLE : View.INVISIBLE);
        }
        for(int i = 0, vn = tabViews.size(); i < vn; i++) {
            tabViews.get(i).setSelected(position == i);
        }

        viewPager.setCurrentItem(position, true);

        // 如果是喜欢我的提示数, 保存到本地, 清空提示数
        if (position == 1) {
            PrefsStore.putInt("jm_k_l_m_c", likeCount);
            setLikeCountBadge(0);
        }
    }

    private void showGuideIfNeeded() {
        // 是否已关注
        boolean isFollow = PrefsStore.getBoolean("k_follow_success", false);
        // 是否已经展示过关注引导
        int guideCount = PrefsStore.getInt("k_guide_follow_layer_show_count", 0);
        if(isFollow && guideCount == 0) {
            binding.guideLayer.setVisibility(View.VISIBLE);
        }
    }

    private void refreshData() {
        updateLikeCount();
    }

    // 更新喜欢我
    public void setLikeCountBadge(int count) {
        if(likeCountText != null) {
            if(count <= 0) {
                likeCountText.setVisibility(View.GONE);
                LikeMeManager.getInstance().setNewCount(0);
            } else {
                likeCountText.setVisibility(View.VISIBLE);
                likeCountText.setText(String.valueOf(count));
            }
        }
    }

    /**
     * When the manager has users, likeCount becomes the list size, while the badge shows the
     * manager's new count: with 5 users and 2 new, the badge reads 2. An empty list only starts
     * loadLikeUsers and leaves the badge and page as they are.
     */
    private void updateLikeCount() {
        if(likeMeFragment == null) return;

        List<LikeMeUser> list = LikeMeManager.getInstance().getLikeUsers();
        if(list != null && list.size() > 0) {
            likeCount = list.size();

            int showCount = LikeMeManager.getInstance().getNewCount();
            setLikeCountBadge(showCount);
            likeMeFragment.refreshLikes();
        } else {
            LikeMeManager.getInstance().loadLikeUsers();
        }
    }

    @Override
    public void onClick(View view) {
        // Any id other than the two titles is ignored.
        int id = view.getId();
        int position = 0;
        if(id == R.id.common_toolbar_title) {
            position = 0;
        } else if(id == R.id.common_toolbar_title_wholike) {
            position = 1;
        } else {
            return;
        }
        selectTab(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = MessageTabsBinding.inflate(getLayoutInflater(), container, false);
        rootView = binding.getRoot();
        // Registered here and unregistered in onDestroy.
        ConversationEvents.register(this);

        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        StatsViewModel.BINDER.bindFollowSection(this, view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConversationEvents.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer code) {
        // Only code 9 is handled; it refreshes the like data.
        if (code == 9) {
            refreshData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(!hidden) {
            refreshData();
            // 是否出现新人引导关注
            showGuideIfNeeded();
        }

        // The hide state is passed only to the page now shown, so only that page updates its own
        // isHidden and page reporting; the size check stops an index past the list.
        if(viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if(tabFragments.size() > currentItem) {
                tabFragments.get(currentItem).onHiddenChanged(hidden);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
        // 是否出现新人引导关注
        showGuideIfNeeded();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the like animation when one exists; a null animator is skipped.
        if(likeAnimator != null) {
            likeAnimator.cancel();
        }
    }
}
