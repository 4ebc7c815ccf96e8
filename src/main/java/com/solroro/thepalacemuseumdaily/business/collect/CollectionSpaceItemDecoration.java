/*
 * Sets per-item gaps for a RecyclerView grid whose adapter is a WrapperAdapter. Full-span item
 * types get no offsets at all. Other items get a 5 dp top gap except at the first five and last
 * two positions, and a 5 dp right gap except in span index 2. A 50 dp bottom gap goes to the
 * positions the index arithmetic places in the last row of three.
 */
package com.solroro.thepalacemuseumdaily.business.collect;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.WrapperAdapter;
import com.evlalor.common.utils.AppInfo;

public class CollectionSpaceItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Both casts require a WrapperAdapter and a GridLayoutManager, or they throw.
        WrapperAdapter adapter = (WrapperAdapter) parent.getAdapter();
        final int pos = parent.getChildAdapterPosition(view);
        final boolean isFullSpan = adapter.isFullSpanType(adapter.getItemViewType(pos));
        if (isFullSpan) {
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.left = 0;
            outRect.right = 0;
            return;
        }

        int space = (int) (AppInfo.SCREEN_DENSITY * 5);
        // For example, with 14 items, positions 5 to 11 get the top gap.
        if (pos > 4 && pos < adapter.getItemCount() - 2) {
            outRect.top = space;
        } else {
            outRect.top = 0;
        }
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // Items at span index 2 get no right gap; all others get 5 dp.
        if (params.getSpanIndex() == 2) {
            outRect.right = 0;
        } else {
            outRect.right = space;
        }
        // For example, with 14 items row is 3, and positions 11, 12 and 13 satisfy (pos - 2) / 3
        // == 3, so they get the 50 dp bottom gap.
        int row = (adapter.getItemCount() - 5) / 3;
        if ((pos - 2) / 3 == row) {
            outRect.bottom = (int) (AppInfo.SCREEN_DENSITY * 50);
        } else {
            outRect.bottom = 0;
        }
        outRect.left = 0;
    }
}
