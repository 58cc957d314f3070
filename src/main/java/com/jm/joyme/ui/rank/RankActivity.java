/*
 * Shows the charm rank list in a RecyclerView fed by RankViewModel's LiveData. Each emission
 * replaces the activity's ranks list, and the adapter reads rows straight from that list. An empty
 * view appears when the list is empty. The load is requested once on create; RankViewModel skips
 * it when it already holds a list, so a recreated activity reuses the loaded ranks.
 */
package com.jm.joyme.ui.rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jm.joyme.network.model.RankItem;
import com.jm.joyme.ui.BaseActivity;
import com.joyme.chat.R;

import java.util.ArrayList;
import java.util.List;

/** The charm rank page: the rank list from the server, best first. */
public class RankActivity extends BaseActivity {
    /**
     * This is the adapter's only data source. The observer changes it in place, so the adapter
     * always reads the same list object.
     */
    private final List<RankItem> ranks = new ArrayList<>();
    private RankAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        findViewById(R.id.rank_back).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.tv_empty);
        RecyclerView recyclerView = findViewById(R.id.rank_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RankAdapter();
        recyclerView.setAdapter(adapter);

        // ViewModelProvider(this) scopes the view model to this activity, so it outlives
        // configuration changes and keeps its loaded list.
        RankViewModel viewModel = new ViewModelProvider(this).get(RankViewModel.class);
        viewModel.getRankList().observe(this, list -> {
            // Clearing and then adding copies the emitted list. A null emission empties the page
            // and shows the empty view.
            ranks.clear();
            if (list != null) {
                ranks.addAll(list);
            }
            // Every row is redrawn, since the whole list may have changed.
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(ranks.isEmpty() ? View.VISIBLE : View.GONE);
        });
        // With force false, no request is sent when the view model already holds a list.
        viewModel.loadRankList(false);
    }

    private static class RankViewHolder extends RecyclerView.ViewHolder {
        final TextView rankText;
        final SimpleDraweeView avatar;
        final TextView nameText;
        final TextView charmText;

        RankViewHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.tv_rank);
            avatar = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_name);
            charmText = itemView.findViewById(R.id.tv_charm);
        }
    }

    private class RankAdapter extends RecyclerView.Adapter<RankViewHolder> {
        @Override
        public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RankViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_rank_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RankViewHolder holder, int position) {
            RankItem item = ranks.get(position);
            // A rank of zero or below falls back to position plus one. Example: the first row with
            // rank 0 shows "1".
            holder.rankText.setText(String.valueOf(item.rank > 0 ? item.rank : position + 1));
            // A null avatar sets the placeholder explicitly, which also replaces a recycled row's
            // previous image.
            if (item.avatar != null) {
                holder.avatar.setImageURI(item.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.meet_baby_placeholder);
            }
            holder.nameText.setText(item.nickName);
            // charm fills the format argument of the charm string.
            holder.charmText.setText(getString(R.string.baby_rank_charm, item.charm));
        }

        @Override
        public int getItemCount() {
            return ranks.size();
        }
    }
}
