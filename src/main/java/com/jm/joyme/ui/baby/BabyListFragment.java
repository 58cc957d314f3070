/*
 * Shows a paged two-column grid of babies fetched from the server, with pull-to-refresh, load-more
 * at the bottom, an empty-state label and analytics on exposure and clicks. loadBabies is the
 * single path into the list. A refresh asks for page 0 and replaces the list, while the adapter's
 * load-more listener asks for the stored next page and appends. The babies list is shared by
 * reference with BabyAdapter, so it is changed in place and the adapter notified. The last
 * successful load time is kept in preferences, and showing the fragment again reloads page 0 when
 * that time is over a minute old.
 */
package com.jm.joyme.ui.baby;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.api.BabyApi;
import com.jm.joyme.network.model.BabyInfo;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.ui.BaseFragment;
import com.jm.joyme.utils.CountryNames;
import com.jm.joyme.utils.DensityUtils;
import com.jm.joyme.utils.ImageLoader;
import com.jm.joyme.utils.NetworkUtils;
import com.joyme.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyListFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;

    private BabyAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Holds the state passed to onHiddenChanged so exposure is only logged while the fragment is
     * shown; BabyTabFragment forwards its own hidden changes here.
     */
    private boolean hidden = false;

    /**
     * Backing list handed to BabyAdapter; it is changed in place and never reassigned, so the
     * adapter keeps reading the same list.
     */
    private List<BabyInfo> babies = new ArrayList<>();
    /**
     * Page to request next. It is set to the requested page before each call and to that page plus
     * one after a non-empty answer, so after an error it still names the failed page.
     */
    private int page = 0;

    private boolean firstLoad = true;
    /**
     * Logs a page exposure only when not hidden, and clears firstLoad once any babies are listed.
     */
    private void reportExposure(){
        if(!hidden) {
            Analytics.logExposure("baby_p");
        }
        if(babies != null && !babies.isEmpty()){
            firstLoad = false;
        }
    }

    /**
     * A stored time of 0 is treated as never loaded and skipped, so the first load comes from
     * onViewCreated instead. Example: a last refresh 90000 ms ago exceeds the 60000 ms limit and
     * reloads page 0, while one 30000 ms ago does nothing.
     */
    private void refreshIfExpired() {
        long lastRefreshTime = PrefsStore.getBabyLastRefreshTime();
        if (lastRefreshTime != 0) {
            long now = System.currentTimeMillis();
            if (now - lastRefreshTime > 60000) {
                loadBabies(0);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored before the reload and exposure check so reportExposure sees the current state.
        this.hidden = hidden;
        if (!hidden) {
            refreshIfExpired();
            reportExposure();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfExpired();
        reportExposure();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgmt_baby, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);

        emptyView = view.findViewById(R.id.tv_empty);

        recyclerView = view.findViewById(R.id.baby_recycler_view);
        adapter = new BabyAdapter(babies);

        // Keeps up to 12 spare holders of view type 0 in the recycled pool instead of the pool's
        // default limit.
        recyclerView.getRecycledViewPool().setMaxRecycledViews( 0, 12);

        adapter.setLoadMoreView(new SimpleLoadMoreView());
        // Load-more stays off until the first page with results arrives, so the footer cannot
        // trigger a second request while the first load runs.
        adapter.setEnableLoadMore(false);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // Even positions sit in the left column, odd ones in the right column
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int index = parent.getChildAdapterPosition(view);
                if (index % 2 == 0) {
                    outRect.set(0, 0, DensityUtils.dpToPx(3.2f), DensityUtils.dpToPxInt(6));
                } else {
                    outRect.set(DensityUtils.dpToPx(3.2f), 0, 0, DensityUtils.dpToPxInt(6));
                }
            }
        });

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBabies(0);
            }
        });

        // The spinner is started by hand because setRefreshing does not fire onRefresh, and the
        // initial page 0 load is issued right after.
        refreshLayout.setRefreshing(true);
        loadBabies(0);

        // Fires when the grid nears its end with load-more enabled; it goes through retryLoad so
        // an offline device sends no request.
        adapter.setOnLoadMoreListener(() -> {
            retryLoad();
        }, recyclerView);

    }

    /**
     * Requests the stored page, which after a success is the next page and after an error is the
     * failed one. When offline, loadMoreComplete resets the footer so a later scroll can try
     * again.
     */
    private void retryLoad() {
        if(NetworkUtils.isConnected(MeetJoyMeApp.getAppContext())){
            loadBabies(page);
        }else {
            adapter.loadMoreComplete();
        }
    }

    private void onBabyClick(int position) {
        // getAdapterPosition can return -1 for a holder whose item is no longer in the adapter, so
        // such clicks are ignored.
        if (position < 0 || position >= babies.size()) {
            return;
        }

        BabyInfo babyInfo = babies.get(position);

        // Opens the detail screen, then logs a click event, a position event and, for a tagged
        // baby that is not offline, a tag event whose name ends with the tag text.
        BabyInfoJoyMeActivity.launch(getActivity(), babyInfo, "jm_baby_fragment");

        Map<String, String> params = new HashMap<>();
        params.put("jm_baby_id", babyInfo.id);
        Analytics.logEvent("baby_p", params);

        Map<String, String> itemParam = new HashMap<>();
        itemParam.put("jm_item_position", String.valueOf(position));
        itemParam.put("jm_baby_id", babyInfo.id);
        Analytics.logDetailEvent("jm_click_item_position", itemParam);

        // Same condition convert uses to show the tag, so the tag event is only logged for a
        // visible tag.
        if (!TextUtils.isEmpty(babyInfo.tag)) {
            if (!"offline".equals(babyInfo.status)) {
                Map<String, String> tagParam = new HashMap<>();
                tagParam.put("jm_item_position", String.valueOf(position));
                tagParam.put("jm_baby_id", babyInfo.id);
                Analytics.logDetailEvent("jm_click_item_tag_" + babyInfo.tag, tagParam);
            }
        }
    }

    private void loadBabies(int pageNum) {
        // The page is stored before the request so that a retry after an error asks for it again.
        // The answer works from pageNum, as a refresh may overlap a load of the next page.
        this.page = pageNum;
        // The call reads the field page, which equals pageNum at this moment.
        enqueueWithCallback(ApiClient.create(BabyApi.class).getBabyList(page), new ResponseCallback<List<BabyInfo>>() {
            @Override
            public void onSuccess(final List<BabyInfo> newBabies) {
                // The answer can arrive after the fragment has left its activity; views are then
                // left alone.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isRemoving()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // A null or empty answer ends paging via loadMoreEnd and leaves the list as it is,
                // even for a refresh of page 0.
                if (newBabies != null && !newBabies.isEmpty()) {
                    if (pageNum == 0) {
                        babies.clear();
                    }
                    // Skip entries that are already shown
                    for (BabyInfo existingBaby : babies) {
                        newBabies.remove(existingBaby);
                    }
                    babies.addAll(newBabies);
                    // Example: a successful answer for page 2 sets page to 3, which the next
                    // load-more asks for.
                    page = pageNum + 1;
                    // This switches the load-more footer on after the first non-empty page;
                    // loadMoreComplete then lets it fire again.
                    adapter.setEnableLoadMore(true);
                    adapter.loadMoreComplete();
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.loadMoreEnd();
                }
                // The empty label follows the whole list, not the answer, so an empty later page
                // keeps earlier results visible.
                emptyView.setVisibility(babies.isEmpty() ? View.VISIBLE : View.GONE);

                // Stored on every successful answer, empty or not, and read by refreshIfExpired.
                PrefsStore.setBabyLastRefreshTime(System.currentTimeMillis());

                if (firstLoad){
                }
            }

            @Override
            public void onError(Throwable error) {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isRemoving()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // Resets the load-more footer so scrolling can retry; page still holds the failed
                // page number.
                adapter.loadMoreComplete();
                emptyView.setVisibility(babies.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Holder created by BabyAdapter.createBaseViewHolder; it caches the cell views that convert
     * fills and sends item clicks to onBabyClick.
     */
    private class BabyViewHolder extends BaseViewHolder implements View.OnClickListener {
        SimpleDraweeView icon;
        ImageView countryFlag;
        TextView countryText;
        TextView ageText;
        TextView nameText;
        ImageView onlineStatus;
        TextView tagText;

        public BabyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            countryFlag = itemView.findViewById(R.id.iv_country);
            countryText = itemView.findViewById(R.id.tv_country);
            ageText = itemView.findViewById(R.id.tv_age);
            nameText = itemView.findViewById(R.id.tv_name);
            onlineStatus = itemView.findViewById(R.id.iv_online_status);
            tagText = itemView.findViewById(R.id.baby_tag);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onBabyClick(getAdapterPosition());
        }
    }

    private class BabyAdapter extends BaseQuickAdapter<BabyInfo, BaseViewHolder> {
        private final ImageLoader imageLoader;

        /**
         * The image size is computed once for all cells: half the screen width after 26.4 dp of
         * padding, with a 4:3 height. Example: 1080 px width and 80 px padding give (1080 - 80) /
         * 2 = 500 px wide and 500 * 4 / 3 = 666 px high, the integer division dropping the
         * fraction.
         */
        public BabyAdapter(List<BabyInfo> babies) {
            super(R.layout.layout_baby_item, babies);
            Context context = MeetJoyMeApp.getAppContext();
            int screenWidth = DensityUtils.getScreenWidth(context);
            int padding = DensityUtils.dpToPxWithContext(context, 13.2f * 2);

            int imageWidth = (screenWidth - padding) / 2;
            int height = (imageWidth * 4) / 3;
            imageLoader = new ImageLoader(imageWidth, height);
        }

        @Override
        protected void convert(BaseViewHolder holder, BabyInfo babyInfo) {
            // The cast holds because createBaseViewHolder creates only BabyViewHolder instances.
            BabyViewHolder babyViewHolder = (BabyViewHolder) holder;
            String avatar = babyInfo.getAvatarUrl();
            if (avatar != null) {
                imageLoader.load(babyViewHolder.icon, avatar);
            } else {
                babyViewHolder.icon.setImageResource(R.drawable.meet_baby_placeholder);
            }

            // The tag shows only when present and the baby is not offline; "Hot" gets the hot icon
            // and background, and any other tag gets the new style. Each branch sets visibility
            // because a recycled holder keeps the state of the last baby bound to it.
            if (!TextUtils.isEmpty(babyInfo.tag)) {
                if (!"offline".equals(babyInfo.status)) {
                    babyViewHolder.tagText.setVisibility(View.VISIBLE);

                    if ("Hot".equals(babyInfo.tag)) {
                        babyViewHolder.tagText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baby_tag_hot, 0, 0, 0);
                        babyViewHolder.tagText.setBackgroundResource(R.drawable.bg_baby_tag_hot);
                    } else {
                        babyViewHolder.tagText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baby_tag_new, 0, 0, 0);
                        babyViewHolder.tagText.setBackgroundResource(R.drawable.bg_baby_tag_new);
                    }

                    babyViewHolder.tagText.setText(babyInfo.tag);
                } else {
                    babyViewHolder.tagText.setVisibility(View.GONE);
                }
            } else {
                babyViewHolder.tagText.setVisibility(View.GONE);
            }

            babyViewHolder.countryFlag.setImageResource(CountryNames.getFlagRes(babyInfo.country));
            babyViewHolder.countryText.setText(CountryNames.getCountryName(babyInfo.country));
            babyViewHolder.ageText.setText(babyInfo.age);

            // Capacity is sized exactly for name, ", " and age, so name and age must not be null
            // here; for age "23" the text is the name followed by ", 23".
            StringBuilder nameAge = new StringBuilder(babyInfo.name.length() + 2 + babyInfo.age.length())
                    .append(babyInfo.name)
                    .append(", ")
                    .append(babyInfo.age);

            babyViewHolder.nameText.setText(nameAge.toString());
            babyViewHolder.nameText.requestLayout();
            babyViewHolder.onlineStatus.setImageResource(babyInfo.getStatusIcon());
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            return new BabyViewHolder(view);
        }
    }

}
