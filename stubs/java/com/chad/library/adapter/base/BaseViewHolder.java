/*
 * STAND-IN for the list-adapter library's view holder (its 2.x line, which Maven does not serve),
 * under the library's name. Only what the app's code calls is here.
 */
package com.chad.library.adapter.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The view holder of {@link BaseQuickAdapter}: a plain RecyclerView holder over one item view. */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Holds only the view; the library's holder also offers helpers such as setText and getView.
     */
    public BaseViewHolder(View view) {
        super(view);
    }
}
