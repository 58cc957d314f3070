/*
 * STAND-IN for the list-adapter library's load-more adapter (not served by Maven), kept under the
 * shrunk name its callers use. Only what the app's code calls is here; the names of the members
 * are the shrunk ones the callers write.
 */
package e.b.a.c.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, one layout per item, with an optional load-more
 * footer after the items. When the footer is bound while idle (the list was scrolled to its end)
 * or tapped, it turns to loading and asks the load-more listener for the next page. The caller
 * ends each round with {@link #q0()} (idle again, more may follow) or {@link #r0()} (no more).
 *
 * @param <T> item type
 * @param <K> view holder type made by {@link #Q(View)}
 */
public abstract class a<T, K extends b_2> extends RecyclerView.Adapter<b_2> {

    /** Asked for the next page when the footer comes into view. */
    public interface LoadMoreListener {
        void onLoadMoreRequested();
    }

    /** View type of the load-more footer; items use type 0. */
    public static final int LOAD_MORE_VIEW = 0x222;

    private final int layoutResId;
    protected List<T> data;
    private e.b.a.c.a.d.b_2 loadMoreView = new e.b.a.c.a.d.b_2();
    private boolean loadMoreEnabled = true;
    private LoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private b_2 footerHolder;

    public a(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data != null ? data : new ArrayList<>();
    }

    /** Binds one item to its holder. */
    protected abstract void P(K holder, T item);

    /** Makes the holder for an inflated item view. */
    @SuppressWarnings("unchecked")
    protected K Q(View view) {
        return (K) new b_2(view);
    }

    /** Replaces the footer that draws the load-more state. */
    public void C0(e.b.a.c.a.d.b_2 view) {
        if (view != null) {
            this.loadMoreView = view;
        }
    }

    /** Shows or hides the footer; enabling it makes it idle again. */
    public void A0(boolean enable) {
        boolean wasShown = isFooterShown();
        loadMoreEnabled = enable;
        if (enable) {
            loadMoreView.setStatus(e.b.a.c.a.d.b_2.STATUS_IDLE);
        }
        if (wasShown != isFooterShown()) {
            notifyDataSetChanged();
        }
    }

    /** Sets who loads the next page; the RecyclerView is the one the requests are posted to. */
    public void H0(LoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
    }

    /** Ends the current load-more round; the next time the footer comes into view it asks again. */
    public void q0() {
        setStatus(e.b.a.c.a.d.b_2.STATUS_IDLE);
    }

    /** There is no more to load: the footer says so and asks no more, until load-more is re-armed. */
    public void r0() {
        setStatus(e.b.a.c.a.d.b_2.STATUS_END);
    }

    private void setStatus(int status) {
        loadMoreView.setStatus(status);
        if (footerHolder != null) {
            loadMoreView.convert(footerHolder);
        }
    }

    private boolean isFooterShown() {
        return loadMoreEnabled && loadMoreListener != null && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return data.size() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= data.size() ? LOAD_MORE_VIEW : 0;
    }

    @Override
    public b_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOAD_MORE_VIEW) {
            b_2 holder = new b_2(loadMoreView.createView(parent));
            holder.itemView.setOnClickListener(v -> {
                if (loadMoreView.getStatus() == e.b.a.c.a.d.b_2.STATUS_IDLE) {
                    requestLoadMore();
                }
            });
            return holder;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return Q(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(b_2 holder, int position) {
        if (holder.getItemViewType() == LOAD_MORE_VIEW) {
            footerHolder = holder;
            if (loadMoreView.getStatus() == e.b.a.c.a.d.b_2.STATUS_IDLE) {
                requestLoadMore();
            } else {
                loadMoreView.convert(holder);
            }
            return;
        }
        P((K) holder, data.get(position));
    }

    @Override
    public void onViewRecycled(b_2 holder) {
        if (holder == footerHolder) {
            footerHolder = null;
        }
    }

    /** Turns the footer to loading and asks the listener, after the current layout pass. */
    private void requestLoadMore() {
        if (loadMoreListener == null) {
            return;
        }
        setStatus(e.b.a.c.a.d.b_2.STATUS_LOADING);
        final LoadMoreListener listener = loadMoreListener;
        if (recyclerView != null) {
            recyclerView.post(listener::onLoadMoreRequested);
        } else {
            listener.onLoadMoreRequested();
        }
    }

    /** In a grid the footer takes the whole row. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup items = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == LOAD_MORE_VIEW) {
                        return grid.getSpanCount();
                    }
                    return items.getSpanSize(position);
                }
            });
        }
    }
}
