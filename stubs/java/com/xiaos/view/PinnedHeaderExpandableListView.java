// Stand-in for the xiaos pinned-header list (com.xiaos.view, not published): an ExpandableListView that
// draws a header view pinned at the top, pushed up by the next group as it arrives.
package com.xiaos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.xiaos.adapter.PinnedHeaderExpandableAdapter;

public class PinnedHeaderExpandableListView extends ExpandableListView {

    private View mHeaderView;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderView(View view) {
        mHeaderView = view;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView == null || getChildCount() == 0
                || !(getExpandableListAdapter() instanceof PinnedHeaderExpandableAdapter)) {
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        if (group < 0) {
            return;
        }
        int height = ((PinnedHeaderExpandableAdapter) getExpandableListAdapter()).getHeaderHeight(group);
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mHeaderView.layout(0, 0, getWidth(), height);
        int offset = 0;
        int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - getFirstVisiblePosition();
        if (next > 0 && next < getChildCount() && getChildAt(next).getTop() < height) {
            offset = getChildAt(next).getTop() - height;
        }
        canvas.save();
        canvas.translate(0, offset);
        mHeaderView.draw(canvas);
        canvas.restore();
    }
}
