/*
 * Sets spacing in the topic detail grid. Full-span items such as headers get no offsets. Grid
 * cells get gaps between columns, a top gap past the first positions, and 50 dp of bottom space on
 * the computed last row. It expects IRecyclerView's WrapperAdapter and a three-column
 * GridLayoutManager.
 */
package com.solroro.thepalacemuseumdaily.business.topic;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.WrapperAdapter;
import com.evlalor.common.utils.AppInfo;

public class TopicDetailSpaceItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // This cast only works when the list is set up through IRecyclerView's setIAdapter.
        WrapperAdapter adapter = (WrapperAdapter) parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        int itemViewType = adapter.getItemViewType(position);
        if (adapter.isFullSpanType(itemViewType)) {
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.left = 0;
            outRect.right = 0;
        } else {
            int spaceTop = (int) (6 * AppInfo.SCREEN_DENSITY);
            int spaceRL = (int) (3 * AppInfo.SCREEN_DENSITY);


            // Positions 0 to 4 and the last two positions get no top gap; with 14 items, positions
            // 5 through 11 get 6 dp.
            if (position > 4 && position < adapter.getItemCount() - 2) {
                outRect.top = spaceTop;

            } else {
                outRect.top = 0;
            }
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // With spanIndex 0 a cell gets left 0 and right 3 dp, 1 gets 3 dp on each side, and 2
            // gets left 3 dp and right 0, so neighbors sit 6 dp apart.
            if (lp.getSpanIndex() == 2) {
                outRect.right = 0;
            } else {
                outRect.right = spaceRL;
            }
            if (lp.getSpanIndex() == 0) {
                outRect.left = 0;
            } else {
                outRect.left = spaceRL;
            }


            // 最后一行留出底部空白
            int maxRow = (adapter.getItemCount() - 2 - 3) / 3;
            // With 14 items, maxRow is (14 - 5) / 3 = 3, and positions 11, 12 and 13 all give
            // thisRow 3, so any grid cells there get the 50 dp bottom.
            int thisRow = (position - 2) / 3;
            if (thisRow == maxRow) {
                outRect.bottom = (int) (50 * AppInfo.SCREEN_DENSITY);
            } else {
                outRect.bottom = 0;
            }


        }

    }
}
