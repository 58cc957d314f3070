package com.jm.joyme.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter over a mutable item list. Item click and long-click listeners are dispatched from
 * ItemViewHolder.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @NonNull
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;

    /**
     * Interface definition for a callback to be invoked when an item in the RecyclerView
     * has been clicked and held.
     */
    public interface OnItemLongClickListener {
        /**
         * Callback method to be invoked when an item in this RecyclerView has
         * been clicked and held.
         *
         * @param view     The view within the RecyclerView that was clicked
         * @param position The position of the view in the adapter.
         */
        void onItemLongClick(View view, int position);
    }

    /**
     * Interface definition for a callback to be invoked when an item item view
     * has been clicked.
     */
    public interface OnItemClickListener {
        /**
         * Callback method to be invoked when an item item view
         * has been clicked.
         *
         * @param view     The view within the RecyclerView that was clicked
         * @param position The position of the view in the adapter.
         */
        void onItemClick(View view, int position);
    }

    /**
     * Non-static inner class so each holder reads the adapter's current listeners at click time.
     * Listeners set after binding still take effect.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private BaseRecyclerAdapter adapter = BaseRecyclerAdapter.this;

        public ItemViewHolder(View itemView) {
            super(itemView);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View itemView) {
                    if (adapter.itemLongClickListener != null) {
                        // getAdapterPosition() is RecyclerView.NO_POSITION (-1) while the holder
                        // is being removed, so listeners must handle -1.
                        adapter.itemLongClickListener.onItemLongClick(itemView, getAdapterPosition());
                    }

                    // The long press is not consumed, so the plain click listener can still fire
                    // after it.
                    return false;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    if (adapter.itemClickListener != null) {
                        adapter.itemClickListener.onItemClick(itemView, getAdapterPosition());
                    }
                }
            });
        }
    }

    public BaseRecyclerAdapter(@NonNull Context context) {
        this.context = context;
        // The list starts empty and non-null; getItemCount still tolerates a subclass setting
        // items to null.
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..size-1.
        return items.get(position);
    }

    public void append(T t) {
        // Inserts at the current size. With 3 items the new one lands at index 3, and index 3 is
        // then reported as inserted.
        items.add(getItemCount(), t);
        notifyItemInserted(getItemCount() - 1);
    }

    public void addAll(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addAllFirst(List<T> items) {
        // Prepends the whole list and keeps its order: [c,d] + [a,b] gives [a,b,c,d].
        this.items.addAll(0, items);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> items) {
        // Clearing first means addAllFirst leaves exactly the new items, with one full refresh.
        this.items.clear();
        addAllFirst(items);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items != null
                ? this.items.size()
                : 0;
    }
}
