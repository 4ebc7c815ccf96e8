/*
 * Feeds a pinned-header expandable list with one group per month, plus a leading expo group when
 * App's mExpoInfoData is set (13 groups instead of 12). Each group has exactly one child: the expo
 * info view, or a GridView of that month's days built by a fresh CalendarMonthAdapter. Group
 * headers are bare Views whose background is the month's title image. mFirstOffset turns a group
 * position into a month number and is shared by the header and child builders, which both reset it
 * from mExpoInfoData before use.
 */
package com.solroro.thepalacemuseumdaily.business.main.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.business.main.CalendarAction;
import com.solroro.thepalacemuseumdaily.common.data.bean.EditData;
import com.solroro.thepalacemuseumdaily.common.widget.ExpoInfoView;
import com.solroro.thepalacemuseumdaily.utils.Tools;
import com.xiaos.adapter.PinnedHeaderExpandableAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CalendarAdapter extends PinnedHeaderExpandableAdapter {
    private LayoutInflater inflater;
    private Activity mContext;
    /**
     * Entries keyed by yyyy-MM-dd strings, passed unchanged to every month adapter, which looks
     * days up by the same format.
     */
    private HashMap<String, EditData> mEditDataMap;
    /**
     * Today's date as yyyy-MM-dd, fixed at construction; each month uses it for the today
     * highlight and the click check.
     */
    private String mTodayDate;
    /**
     * Added to a group position to give the month number: 1 without an expo group (group 0 is
     * January), 0 with one (group 1 is January, group 12 December).
     */
    private int mFirstOffset = 1;

    @SuppressLint("SimpleDateFormat")
	public CalendarAdapter(Activity context, HashMap<String, EditData> map) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mEditDataMap = map;
        SimpleDateFormat fullDate = new SimpleDateFormat("yyyy-MM-dd");
        mTodayDate = fullDate.format(new Date());
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        // A recycled child keeps its holder in its tag; both branches below set the visibility of
        // both views, so a row reused from the other kind shows the right one.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_month_child, parent, false);
            holder = new ChildHolder();
            holder.month = (GridView) convertView.findViewById(R.id.item_month_child);
            holder.expo = (ExpoInfoView) convertView.findViewById(R.id.item_month_child_expo);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        mFirstOffset = App.getInstance().mExpoInfoData != null ? 0 : 1;
        if (groupPosition == 0 && App.getInstance().mExpoInfoData != null) {
            // mFirstOffset is recomputed here and in getGroupView from the current mExpoInfoData,
            // so it follows the data whichever group is drawn first.
            mFirstOffset = 0;
            holder.expo.setVisibility(View.VISIBLE);
            holder.month.setVisibility(View.GONE);
            holder.expo.bindData(App.getInstance().mExpoInfoData);
        } else {
            holder.expo.setVisibility(View.GONE);
            holder.month.setVisibility(View.VISIBLE);
            // A new month adapter is built on each bind, so the grid reflects the current
            // mEditDataMap.
            CalendarMonthAdapter adapter = new CalendarMonthAdapter(mContext, mFirstOffset + groupPosition, mEditDataMap, mTodayDate);
            holder.month.setAdapter(adapter);
            // Grid height is 57 dp per week row plus 25 dp; e.g. 5 rows at density 3 give 5 * 57 *
            // 3 + 25 * 3 = 930 px.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
                    (int) (adapter.getRowCount() * (float)App.screenDensity * 57 + App.screenDensity * 25));
            holder.month.setLayoutParams(lp);
        }
        return convertView;
    }

    @Override
    public int getHeaderHeight(int groupPosition) {
        // Must match the header height set in getGroupView for the same group, or the pinned
        // header won't line up.
        if (groupPosition == 0 && App.getInstance().mExpoInfoData != null) {
            return CalendarAction.EXPO_VIEW_HEIGHT;
        }
        return CalendarAction.MONTH_VIEW_HEIGHT;
    }
    
    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Every group holds exactly one child: the expo view or the month grid.
        return 1;
    }

    @Override
    public int getGroupCount() {
        // Read on every call, so a change to mExpoInfoData changes the count and the month mapping
        // together.
        return App.getInstance().mExpoInfoData != null ? 13 : 12;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // Headers need no inflation; a bare View is reused, and only its size and background
        // change.
        if (convertView == null) {
            convertView = new View(mContext);
        }
        mFirstOffset = App.getInstance().mExpoInfoData != null ? 0 : 1;
        if (groupPosition == 0 && App.getInstance().mExpoInfoData != null) {
            mFirstOffset = 0;
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, CalendarAction.EXPO_VIEW_HEIGHT);
            convertView.setLayoutParams(lp);
            convertView.setBackgroundResource(R.drawable.expo_title);
        } else {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, CalendarAction.MONTH_VIEW_HEIGHT);
            convertView.setLayoutParams(lp);
            // The title image is looked up by name among the drawables; e.g. month 3 gives
            // calendar_3.
            convertView.setBackgroundResource(Tools.getResId("calendar_" + (mFirstOffset + groupPosition), mContext, R.drawable.class));
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are their positions, as getGroupId and getChildId return.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    /**
     * Holds both child views so one inflated row can serve either the expo panel or a month.
     */
    private static class ChildHolder {
        GridView month;
        ExpoInfoView expo;
    }
}
