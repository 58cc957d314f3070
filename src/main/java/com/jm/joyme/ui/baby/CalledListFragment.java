/*
 * Shows the full list of called babies in a two-column grid with a full-width footer row,
 * pull-to-refresh and an empty-state label. loadCalledList fetches the list whole, without paging,
 * replaces the shared babies list and notifies CalledAdapter. No request is sent from
 * onViewCreated: the spinner starts there, and onResume or a return from hidden calls loadIfStale.
 * That loads when the list is empty or the last success is over a minute old. Item clicks open the
 * detail screen and log an event.
 */
package com.jm.joyme.ui.baby;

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

import com.facebook.drawee.view.SimpleDraweeView;
import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.network.model.BabyInfo;
import com.jm.joyme.ui.BaseFragment;
import com.jm.joyme.utils.CountryNames;
import com.jm.joyme.utils.DensityUtils;
import com.joyme.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalledListFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;

    private CalledAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Set from onHiddenChanged so page views are only logged while shown.
     */
    private boolean hidden = false;

    private List<BabyInfo> babies = new ArrayList<>();
    /**
     * Time of the last successful load; it starts at 0, so the first staleness check always
     * passes.
     */
    private long lastLoadTime;

    private boolean firstLoad = true;

    private void reportPageView() {
        if (!hidden) {
            Analytics.logExposure("called_p");
        }
        firstLoad = false;
    }

    /**
     * Example: with rows present and the last load 45000 ms ago nothing happens, while at 61000 ms
     * the list reloads. An empty list reloads every time, so a failed or empty first load is
     * retried on the next resume.
     */
    private void loadIfStale() {
        if (babies.isEmpty() || System.currentTimeMillis() - lastLoadTime > 60000) {
            loadCalledList();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            loadIfStale();
            reportPageView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadIfStale();
        reportPageView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgmt_called, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);

        emptyView = view.findViewById(R.id.tv_empty);

        recyclerView = view.findViewById(R.id.baby_recycler_view);
        adapter = new CalledAdapter();

        layoutManager = new GridLayoutManager(getActivity(), 2);
        // The footer spans both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == adapter.getItemCount() - 1) {
                    return 2;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The footer also gets offsets by its parity; with 5 babies it sits at index 5 and
                // gets the right-column gap.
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
                loadCalledList();
            }
        });

        // Only the spinner starts here; the first request comes from onResume through loadIfStale
        // while the list is still empty.
        refreshLayout.setRefreshing(true);
    }

    private void openBabyDetail(int position) {
        // getAdapterPosition can return -1 for a holder no longer in the adapter, and such clicks
        // are ignored.
        if (position < 0 || position >= babies.size()) {
            return;
        }

        BabyInfo babyInfo = babies.get(position);

        BabyInfoJoyMeActivity.launch(getActivity(), babyInfo, "jm_called_fragment");

        Map<String, String> params = new HashMap<>();
        params.put("jm_baby_id", babyInfo.id);
        Analytics.logEvent("called_p", params);
    }

    private void loadCalledList() {
        enqueueWithCallback(ApiClient.create(ApiService.class).getCalledList(), new ResponseCallback<List<BabyInfo>>() {
            @Override
            public void onSuccess(final List<BabyInfo> newBabies) {
                // The answer can arrive after the fragment has left its activity; views are then
                // left alone.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isRemoving()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // A null answer keeps the current rows, while an empty list clears them and brings
                // up the empty label.
                if (newBabies != null) {
                    babies.clear();
                    babies.addAll(newBabies);
                    adapter.notifyDataSetChanged();
                }
                // hasOnlyFooter is true exactly when no babies are listed.
                emptyView.setVisibility(adapter.hasOnlyFooter() ? View.VISIBLE : View.GONE);
                // Set only on success, so after an error the next resume retries once the list is
                // empty or the last success is over a minute old.
                lastLoadTime = System.currentTimeMillis();
                if (firstLoad) {
                }
            }

            @Override
            public void onError(Throwable error) {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isRemoving()) {
                    return;
                }
                // Rows from an earlier success stay; only the spinner and the empty label are
                // updated.
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(adapter.hasOnlyFooter() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Holder for baby cells, created for view type 1; clicks go to openBabyDetail.
     */
    private class CalledItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView icon;
        ImageView countryFlag;
        TextView countryText;
        TextView ageText;
        TextView nameText;
        ImageView onlineStatus;

        public CalledItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            countryFlag = itemView.findViewById(R.id.iv_country);
            countryText = itemView.findViewById(R.id.tv_country);
            ageText = itemView.findViewById(R.id.tv_age);
            nameText = itemView.findViewById(R.id.tv_name);
            onlineStatus = itemView.findViewById(R.id.iv_online_status);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            openBabyDetail(getAdapterPosition());
        }
    }

    /**
     * Reads babies directly: positions 0 to size - 1 are baby cells of type 1, and the last
     * position is the footer of type 2.
     */
    public class CalledAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // One extra item for the footer
        @Override
        public int getItemCount() {
            // With a null list only the footer is counted.
            return babies != null ? babies.size() + 1 : 1;
        }

        public boolean hasOnlyFooter() {
            return getItemCount() == 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1) {
                return 2;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CalledItemViewHolder) {
                CalledItemViewHolder itemViewHolder = (CalledItemViewHolder) holder;
                BabyInfo babyInfo = babies.get(position);

                // images holds comma-separated URLs, and only the first one, trimmed, is shown, so
                // "a.jpg, b.jpg" gives "a.jpg"; with no images the placeholder is used.
                if (!TextUtils.isEmpty(babyInfo.images)) {
                    String[] images = babyInfo.images.split(",");
                    itemViewHolder.icon.setImageURI(images[0].trim());
                } else {
                    itemViewHolder.icon.setImageResource(R.drawable.meet_baby_placeholder);
                }
                itemViewHolder.countryFlag.setImageResource(CountryNames.getFlagRes(babyInfo.country));
                itemViewHolder.countryText.setText(CountryNames.getCountryName(babyInfo.country));
                itemViewHolder.ageText.setText(babyInfo.age);
                itemViewHolder.nameText.setText(babyInfo.name);

                // Only "online" and "busy" get an icon; any other status sets resource 0, which
                // clears the image so a recycled cell shows none.
                if ("online".equals(babyInfo.status)) {
                    itemViewHolder.onlineStatus.setImageResource(R.drawable.meet_baby_online);
                } else if ("busy".equals(babyInfo.status)) {
                    itemViewHolder.onlineStatus.setImageResource(R.drawable.meet_baby_busy);
                } else {
                    itemViewHolder.onlineStatus.setImageResource(0);
                }
            } else {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                TextView textView = (TextView) footerViewHolder.itemView;
                // The footer text is blank while the list is empty, leaving the empty label as the
                // only message.
                if (babies == null || babies.isEmpty()) {
                    textView.setText("");
                } else {
                    textView.setText(R.string.baby_list_footer);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 2 gets the footer layout, and every other type gets a baby cell with the same
            // layout as the main baby grid.
            if (viewType == 2) {
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_baby_list_footer, parent, false);
                return new FooterViewHolder(footerView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_baby_item, parent, false);
                return new CalledItemViewHolder(itemView);
            }
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
