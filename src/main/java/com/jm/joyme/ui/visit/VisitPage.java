/*
 * Shows one list of visit records, fetched once each time the view is created. The type read from
 * the arguments picks the title, the endpoint and the source tag passed to the profile screen.
 * load() replaces the shared items list that the adapter reads directly, and showEmpty toggles the
 * empty label after every answer, success or failure.
 */
package com.jm.joyme.ui.visit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.api.FCApi;
import com.jm.joyme.network.model.BabyInfo;
import com.jm.joyme.ui.BaseContainerFragment;
import com.jm.joyme.ui.baby.BabyInfoJoyMeActivity;
import com.joyme.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The visit pages, in MEContainerJoyMeActivity: "visit_page_type" 1 lists who visited me, 2 whom
 * I visited. Each is a list from the server; a row opens that user's profile.
 */
public class VisitPage extends BaseContainerFragment {
    /**
     * Read in onViewCreated; absent arguments or a missing key fall back to TYPE_VISITORS.
     */
    public static final String ARG_TYPE = "visit_page_type";
    public static final int TYPE_VISITORS = 1;
    /**
     * Every branch compares with TYPE_VISIT_HISTORY only, so any value other than 2 (for example
     * 5) behaves as the visitors list.
     */
    public static final int TYPE_VISIT_HISTORY = 2;

    /**
     * The adapter's backing list; each successful load clears and refills it in place, so the
     * adapter's reference stays valid.
     */
    private final List<FCApi.VisitInfo> items = new ArrayList<>();
    private final VisitAdapter adapter = new VisitAdapter();
    /**
     * Holds the default until onViewCreated reads the arguments.
     */
    private int type = TYPE_VISITORS;
    /**
     * Assigned before load() is called, so showEmpty can use it from either callback.
     */
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.visit_page_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Example: argument 2 gives the history title, endpoint and "visit_history_p" tag;
        // argument 1 or none gives the visitors ones.
        type = args != null ? args.getInt(ARG_TYPE, TYPE_VISITORS) : TYPE_VISITORS;
        TextView title = view.findViewById(R.id.visit_title);
        title.setText(type == TYPE_VISIT_HISTORY ? R.string.stats_visit_history : R.string.stats_visitors);
        // Back finishes the whole host activity rather than popping this fragment.
        view.findViewById(R.id.visit_back).setOnClickListener(v -> requireActivity().finish());
        emptyView = view.findViewById(R.id.visit_empty);
        RecyclerView list = view.findViewById(R.id.visit_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        // Runs on every view creation, so a re-created view fetches the list again.
        load();
    }

    public int getType() {
        return type;
    }

    private void load() {
        FCApi api = ApiClient.getApi(FCApi.class);
        // The endpoint follows the type; both answer with a list of VisitInfo handled by the same
        // callback.
        enqueueWithCallback(type == TYPE_VISIT_HISTORY ? api.getVisitHistory() : api.getVisitorList(),
                new ResponseCallback<List<FCApi.VisitInfo>>() {
                    @Override
                    public void onSuccess(List<FCApi.VisitInfo> data) {
                        // Returns early when isUnsafe() reports true, before any view or the list
                        // is touched.
                        if (isUnsafe()) {
                            return;
                        }
                        // Cleared before adding, so a reload replaces rows; null data leaves the
                        // list empty and the empty label visible.
                        items.clear();
                        if (data != null) {
                            items.addAll(data);
                        }
                        adapter.notifyDataSetChanged();
                        showEmpty();
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (isUnsafe()) {
                            return;
                        }
                        // On failure the rows already shown stay; the empty label appears only if
                        // nothing was ever loaded.
                        showToastIfAlive(R.string.network_is_not_available);
                        showEmpty();
                    }
                });
    }

    private void showEmpty() {
        // Visible exactly when there are no items, whatever the last answer was.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a BabyInfo holding only the id, nickname and avatar from the row; the tag string
     * tells the profile screen which list it came from.
     */
    private void openProfile(FCApi.VisitInfo info) {
        BabyInfo baby = new BabyInfo();
        baby.userId = info.userId;
        baby.nickName = info.nickName;
        baby.avatar = info.avatar;
        BabyInfoJoyMeActivity.start(requireActivity(), baby, type == TYPE_VISIT_HISTORY ? "visit_history_p" : "visitor_p");
    }

    private final class VisitAdapter extends RecyclerView.Adapter<VisitHolder> {
        @Override
        public VisitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VisitHolder(getLayoutInflater().inflate(R.layout.item_visit_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(VisitHolder holder, int position) {
            // Captured as final for the click listener below.
            final FCApi.VisitInfo info = items.get(position);
            // A null avatar is passed as an empty string rather than null.
            holder.avatar.setImageURI(info.avatar == null ? "" : info.avatar);
            holder.name.setText(info.nickName);
            holder.address.setText(info.address);
            // Rebound on every bind, so a recycled row opens the item it now shows, not the one it
            // was created for.
            holder.itemView.setOnClickListener(v -> openProfile(info));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Static holder caching the row's three views, looked up once per inflated row.
     */
    private static final class VisitHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView address;

        VisitHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.visit_avatar);
            name = itemView.findViewById(R.id.visit_name);
            address = itemView.findViewById(R.id.visit_address);
        }
    }
}
