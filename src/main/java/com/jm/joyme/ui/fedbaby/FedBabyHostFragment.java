/*
 * Shows the feed as a vertical ViewPager2 with one FedBabyFragment per baby, backed by the babies
 * list. The list is replaced as a whole by each successful load. Page changes and reloads go
 * through selectBaby, which publishes the front baby's id to the activity-scoped VpViewModel. The
 * tab's hidden state is published there too. Loads are single-flight through the loading flag, and
 * the callbacks do nothing once the fragment has lost its view.
 */
package com.jm.joyme.ui.fedbaby;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.network.bean.FedBabyInfo;
import com.jm.joyme.ui.BaseFragment;
import com.joyme.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed tab: pages of FedBabyFragment over the feed's babies from the server, one baby a page.
 * It tells the pages which baby is in front (VpViewModel.babyIdLiveData) and whether the tab is
 * hidden (VpViewModel.hiddenLiveData).
 */
public class FedBabyHostFragment extends BaseFragment {
    private final List<FedBabyInfo> babies = new ArrayList<>();
    private VpViewModel vpViewModel;
    private ViewPager2 viewPager;
    private TextView emptyView;
    private FeedAdapter adapter;
    /**
     * Set while a feed request is in flight so a second loadFeed call is dropped instead of
     * sending another request.
     */
    private boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope lets the page fragments obtain the same VpViewModel and observe the same
        // LiveData.
        vpViewModel = new ViewModelProvider(requireActivity()).get(VpViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fed_baby_host, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.tv_empty);
        viewPager = view.findViewById(R.id.fed_pager);
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        adapter = new FeedAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selectBaby(position);
            }
        });
        // onHiddenChanged only fires on a change, so the current state is pushed once here for
        // pages that read it from the start.
        vpViewModel.getHiddenLiveData().setValue(isHidden());
        loadFeed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        vpViewModel.getHiddenLiveData().setValue(hidden);
        // Reloads only when the tab becomes visible, still has no babies and its view exists,
        // because the callbacks need the adapter and views.
        if (!hidden && babies.isEmpty() && getView() != null) {
            loadFeed();
        }
    }

    /** Makes the baby at position the one in front; the pages compare it with their own. */
    private void selectBaby(int position) {
        // onPageSelected can report position 0 while the list is still empty, so out-of-range
        // positions are ignored.
        if (position < 0 || position >= babies.size()) {
            return;
        }
        Long id = babies.get(position).getId();
        // Writes only on a change, so observers are not told the same baby twice, for example when
        // a reload keeps the current item.
        if (!id.equals(vpViewModel.getBabyIdLiveData().getValue())) {
            vpViewModel.getBabyIdLiveData().setValue(id);
        }
    }

    private void loadFeed() {
        if (loading) {
            return;
        }
        loading = true;
        enqueueWithCallback(ApiClient.create(ApiService.class).getFeedList(), new ResponseCallback<List<FedBabyInfo>>() {
            @Override
            public void onSuccess(List<FedBabyInfo> feed) {
                // Cleared before the view check, so a later loadFeed can still run even if this
                // response arrives after the view is gone.
                loading = false;
                if (isUnsafe() || getView() == null) {
                    return;
                }
                babies.clear();
                if (feed != null) {
                    babies.addAll(feed);
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(babies.isEmpty() ? View.VISIBLE : View.GONE);
                // onPageSelected may not fire when the current position stays the same after a
                // reload, such as 0 to 0, so the front baby is published here explicitly.
                selectBaby(viewPager.getCurrentItem());
            }

            @Override
            public void onError(Throwable error) {
                loading = false;
                if (isUnsafe() || getView() == null) {
                    return;
                }
                // A failed load keeps the previous list. The empty text shows only when there is
                // nothing to display.
                emptyView.setVisibility(babies.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** One FedBabyFragment per baby, keyed by the baby's id. */
    private class FeedAdapter extends FragmentStateAdapter {
        FeedAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            return FedBabyFragment.Companion.newInstance(babies.get(position));
        }

        @Override
        public int getItemCount() {
            return babies.size();
        }

        @Override
        public long getItemId(int position) {
            // Item ids are baby ids, so after a reload a baby that is still in the list keeps its
            // existing fragment. containsItem must agree with these ids.
            return babies.get(position).getId();
        }

        /**
         * A linear scan over the current list. An id that is no longer present lets
         * FragmentStateAdapter drop that baby's saved fragment.
         */
        @Override
        public boolean containsItem(long itemId) {
            for (FedBabyInfo baby : babies) {
                if (baby.getId() == itemId) {
                    return true;
                }
            }
            return false;
        }
    }
}
