/*
 * Sets gaps for non-full-span grid items. Items get 5 dp above, except in the first rows, and 5 dp
 * to the right, except in the third column. The last row also gets 50 dp below. Full-span types
 * get no offset.
 */
package com.solroro.thepalacemuseumdaily.business.topic;

import android.graphics.Rect;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.aspsine.irecyclerview.WrapperAdapter;
import com.evlalor.common.utils.AppInfo;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        WrapperAdapter adapter = (WrapperAdapter) parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        int type = adapter.getItemViewType(position);
        if (adapter.isFullSpanType(type)) {
            //设置headerview以及footerview的偏移量
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.left = 0;
            outRect.right = 0;
        } else {
            //设置普通item的偏移量
            int space = (int) (5 * AppInfo.SCREEN_DENSITY);
            // Only positions 5 through itemCount - 3 get top space; with 20 items, that is
            // positions 5 to 17.
            if (position > 4 && position < (adapter.getItemCount() - 2)) {//减去headerview和footerview的数量
                outRect.top = space;
            } else {
                outRect.top = 0;
            }
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            //如果是spancount=3，右侧去掉space。
            if (lp.getSpanIndex() == 2) {
                outRect.right = 0;
            } else {
                outRect.right = space;
            }
            // Row index of the last item row. With 20 items, (20 - 5) / 3 = 5. Position 17 gives
            // (17 - 2) / 3 = 5 and gets 50 dp below it, while position 16 gives 4 and gets none.
            int raw = (adapter.getItemCount() - 5) / 3;//5=3headerview + 2footerview。
            int currentRaw = (position - 2) / 3 ;//2=3headerview - 1
            if (currentRaw == raw) {
                outRect.bottom = (int) (50 * AppInfo.SCREEN_DENSITY);
            } else {
                outRect.bottom = 0;
            }
            outRect.left = 0;
        }
    }
}
