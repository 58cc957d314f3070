/*
 * STAND-IN for the list-adapter library's load-more footer (not served by Maven), kept under the
 * shrunk name its callers use. Only what the app's code calls is here.
 */
package e.b.a.c.a.d;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The footer row that {@link e.b.a.c.a.a} shows under its items while load-more is enabled. It
 * holds the load-more state and draws it: a spinner while loading, "No more data" at the end, and
 * "Load more" (tap to load) while idle.
 */
public class b_2 {
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_END = 4;

    private int status = STATUS_IDLE;

    public b_2() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** A full-width row with a spinner and a text, redrawn by {@link #convert}. */
    public View createView(ViewGroup parent) {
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
    public void convert(e.b.a.c.a.b_2 holder) {
        ViewGroup row = (ViewGroup) holder.itemView;
        View progress = row.getChildAt(0);
        TextView text = (TextView) row.getChildAt(1);
        progress.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE);
        text.setVisibility(status == STATUS_LOADING ? View.GONE : View.VISIBLE);
        text.setText(status == STATUS_END ? "No more data" : "Load more");
    }
}
