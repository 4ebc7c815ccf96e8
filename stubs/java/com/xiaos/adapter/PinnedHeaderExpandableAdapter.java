// Stand-in for the xiaos pinned-header list (com.xiaos.adapter, not published): an expandable list
// adapter whose group headers PinnedHeaderExpandableListView keeps pinned at the top.
package com.xiaos.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

public abstract class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter {

    public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                          View convertView, ViewGroup parent);

    public abstract int getRealChildrenCount(int groupPosition);

    /** Height in pixels of the pinned header while groupPosition is at the top. */
    public abstract int getHeaderHeight(int groupPosition);

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                   View convertView, ViewGroup parent) {
        return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return getRealChildrenCount(groupPosition);
    }
}
