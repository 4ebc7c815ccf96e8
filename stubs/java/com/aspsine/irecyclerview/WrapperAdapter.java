// Stand-in for IRecyclerView (com.aspsine:irecyclerview): wraps the app's adapter as
// [refresh header, header container, items..., footer container, load-more footer].
package com.aspsine.irecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int LEADING_ITEMS = 2;
    private static final int REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int HEADER = Integer.MIN_VALUE + 1;
    private static final int FOOTER = Integer.MIN_VALUE + 2;
    private static final int LOAD_MORE_FOOTER = Integer.MIN_VALUE + 3;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter mAdapter;
    private final View[] mContainers;

    @SuppressWarnings("rawtypes")
    WrapperAdapter(RecyclerView.Adapter adapter, View refreshHeader, View header, View footer, View loadMoreFooter) {
        mAdapter = adapter;
        mContainers = new View[]{refreshHeader, header, footer, loadMoreFooter};
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + LEADING_ITEMS, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + LEADING_ITEMS, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + LEADING_ITEMS, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + LEADING_ITEMS, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + LEADING_ITEMS + i, toPosition + LEADING_ITEMS + i);
                }
            }
        });
    }

    /** True for the wrapper's own rows, which span the whole width. */
    public boolean isFullSpanType(int type) {
        return type >= REFRESH_HEADER && type <= LOAD_MORE_FOOTER;
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount() + 4;
    }

    @Override
    public int getItemViewType(int position) {
        int count = getItemCount();
        if (position == 0) {
            return REFRESH_HEADER;
        } else if (position == 1) {
            return HEADER;
        } else if (position == count - 2) {
            return FOOTER;
        } else if (position == count - 1) {
            return LOAD_MORE_FOOTER;
        }
        return mAdapter.getItemViewType(position - LEADING_ITEMS);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (!isFullSpanType(viewType)) {
            return mAdapter.onCreateViewHolder(parent, viewType);
        }
        View container = mContainers[viewType - REFRESH_HEADER];
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        if (((RecyclerView) parent).getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams full = new StaggeredGridLayoutManager.LayoutParams(lp.width, lp.height);
            full.setFullSpan(true);
            container.setLayoutParams(full);
        }
        return new RecyclerView.ViewHolder(container) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isFullSpanType(holder.getItemViewType())) {
            mAdapter.onBindViewHolder(holder, position - LEADING_ITEMS);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!isFullSpanType(holder.getItemViewType())) {
            mAdapter.onBindViewHolder(holder, position - LEADING_ITEMS, payloads);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isFullSpanType(getItemViewType(position)) ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
