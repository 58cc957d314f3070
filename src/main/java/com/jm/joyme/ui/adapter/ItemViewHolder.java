/*
 * Caches child views by id in a SparseArray, so repeated binds skip findViewById.
 */
package com.jm.joyme.ui.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row holder that looks its child views up by id once. */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /** The child view with id, or null when the row has none. */
    public View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // Misses are not cached, so a missing id is searched again on every call.
            if (view != null) {
                views.put(id, view);
            }
        }
        return view;
    }
}
