/*
 * Keeps its own copy of the items, inflates every row from one layout and leaves binding to the
 * subclass through bindViewHolder. Clicks are wired once per created holder and resolve the
 * position at tap time.
 */
package com.jm.joyme.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-layout list adapter: rows are inflated from the item layout and bound by bindViewHolder;
 * a tap on a row goes to the item click listener.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    public interface OnItemClickListener {
        /** adapterPosition: the row's position; elementPosition: the item's index in the list. */
        void onItemClick(View view, int adapterPosition, int elementPosition);
    }

    private final List<T> items = new ArrayList<>();
    /**
     * Must be set before the first row is created; it starts at 0, which is no layout.
     */
    private int itemLayout;
    private OnItemClickListener onItemClickListener;

    public void setItemLayout(int layoutId) {
        this.itemLayout = layoutId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Replaces the items and redraws. */
    public void setItems(List<T> list) {
        // The list is copied, so later changes to the caller's list do not reach the adapter; null
        // empties it.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        // This is the live backing list: changing it needs a notify call, or the rows go stale.
        return items;
    }

    /** Null for a position with no item. */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public abstract void bindViewHolder(ItemViewHolder holder, int position, int itemType, T item);

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        view.setOnClickListener(v -> {
            // Read on each tap rather than captured at creation, so a recycled or moved row
            // reports its current position. NO_POSITION while the row is being removed is skipped.
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                // Both positions are passed as the same index.
                onItemClickListener.onItemClick(v, position, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindViewHolder(holder, position, getItemViewType(position), items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
