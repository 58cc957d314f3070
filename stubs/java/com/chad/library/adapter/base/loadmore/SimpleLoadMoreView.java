/*
 * STAND-IN for the list-adapter library's load-more footer (its 2.x line, which Maven does not
 * serve), under the library's name. Only what the app's code calls is here.
 */
package com.chad.library.adapter.base.loadmore;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The footer row that {@link BaseQuickAdapter} shows under its items while load-more is enabled.
 * It holds the load-more state and draws it: a spinner while loading, "No more data" at the end,
 * and "Load more" (tap to load) while idle.
 */
public class SimpleLoadMoreView {
    /**
     * The library has states default 1, loading 2, fail 3 and end 4; this stub has no fail state.
     */
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_END = 4;

    private int status = STATUS_IDLE;

    public SimpleLoadMoreView() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** A full-width row with a spinner and a text, redrawn by {@link #convert}. */
    public View createView(ViewGroup parent) {
        // Built in code rather than inflated from the library's layout; convert relies on the
        // spinner being child 0 and the text child 1.
        FrameLayout row = new FrameLayout(parent.getContext());
        int height = Math.round(48 * parent.getResources().getDisplayMetrics().density);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ProgressBar progress = new ProgressBar(parent.getContext());
        progress.setIndeterminate(true);
        row.addView(progress, new FrameLayout.LayoutParams(height / 2, height / 2, Gravity.CENTER));
        TextView text = new TextView(parent.getContext());
        row.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return row;
    }

    /** Shows the current state on a row made by {@link #createView}. */
    public void convert(BaseViewHolder holder) {
        ViewGroup row = (ViewGroup) holder.itemView;
        View progress = row.getChildAt(0);
        TextView text = (TextView) row.getChildAt(1);
        progress.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE);
        text.setVisibility(status == STATUS_LOADING ? View.GONE : View.VISIBLE);
        text.setText(status == STATUS_END ? "No more data" : "Load more");
    }
}
