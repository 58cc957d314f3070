/*
 * STAND-IN for the list-adapter library's load-more adapter (its 2.x line, which Maven does not
 * serve), under the library's names. Only what the app's code calls is here.
 */
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, one layout per item, with an optional load-more
 * footer after the items. When the footer is bound while idle (the list was scrolled to its end)
 * or tapped, it turns to loading and asks the load-more listener for the next page. The caller
 * ends each round with {@link #loadMoreComplete()} (idle again, more may follow) or
 * {@link #loadMoreEnd()} (no more).
 *
 * @param <T> item type
 * @param <K> view holder type made by {@link #createBaseViewHolder(View)}
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

    /** Asked for the next page when the footer comes into view. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    /** View type of the load-more footer; items use type 0. */
    public static final int LOAD_MORE_VIEW = 0x222;

    private final int layoutResId;
    protected List<T> data;
    private SimpleLoadMoreView loadMoreView = new SimpleLoadMoreView();
    private boolean loadMoreEnabled = true;
    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private BaseViewHolder footerHolder;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data != null ? data : new ArrayList<>();
    }

    /** Binds one item to its holder. */
    protected abstract void convert(K holder, T item);

    /** Makes the holder for an inflated item view. */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // This always builds a plain BaseViewHolder cast to K, unlike the library, which creates
        // the K subclass by reflection; with a K subclass the unchecked cast fails at convert.
        return (K) new BaseViewHolder(view);
    }

    /** Replaces the footer that draws the load-more state. */
    public void setLoadMoreView(SimpleLoadMoreView view) {
        if (view != null) {
            this.loadMoreView = view;
        }
    }

    /** Shows or hides the footer; enabling it makes it idle again. */
    public void setEnableLoadMore(boolean enable) {
        boolean wasShown = isFooterShown();
        loadMoreEnabled = enable;
        if (enable) {
            loadMoreView.setStatus(SimpleLoadMoreView.STATUS_IDLE);
        }
        if (wasShown != isFooterShown()) {
            notifyDataSetChanged();
        }
    }

    /** Sets who loads the next page; the RecyclerView is the one the requests are posted to. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
    }

    /** Ends the current load-more round; the next time the footer comes into view it asks again. */
    public void loadMoreComplete() {
        setStatus(SimpleLoadMoreView.STATUS_IDLE);
    }

    /** There is no more to load: the footer says so and asks no more, until load-more is re-armed. */
    public void loadMoreEnd() {
        setStatus(SimpleLoadMoreView.STATUS_END);
    }

    private void setStatus(int status) {
        loadMoreView.setStatus(status);
        // The bound footer is redrawn in place, where the library instead notifies a change of the
        // footer item.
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
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOAD_MORE_VIEW) {
            BaseViewHolder holder = new BaseViewHolder(loadMoreView.createView(parent));
            holder.itemView.setOnClickListener(v -> {
                if (loadMoreView.getStatus() == SimpleLoadMoreView.STATUS_IDLE) {
                    requestLoadMore();
                }
            });
            return holder;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return createBaseViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder.getItemViewType() == LOAD_MORE_VIEW) {
            footerHolder = holder;
            if (loadMoreView.getStatus() == SimpleLoadMoreView.STATUS_IDLE) {
                // A load is asked for only when the footer itself is bound, unlike the library,
                // which can also ask earlier by a preload count.
                requestLoadMore();
            } else {
                loadMoreView.convert(holder);
            }
            return;
        }
        convert((K) holder, data.get(position));
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        if (holder == footerHolder) {
            footerHolder = null;
        }
    }

    /** Turns the footer to loading and asks the listener, after the current layout pass. */
    private void requestLoadMore() {
        if (loadMoreListener == null) {
            return;
        }
        setStatus(SimpleLoadMoreView.STATUS_LOADING);
        final RequestLoadMoreListener listener = loadMoreListener;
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
