/*
 * Displays one month as a seven-column grid whose cells come from a CalendarMonthAdapter. bindData
 * passes the month and the selected date to the adapter, then sets this frame's top and bottom
 * padding from the number of rows the adapter reports, so months with fewer rows get more vertical
 * padding.
 */
package com.solroro.thepalacemuseumdaily.business.calendar.view;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.business.calendar.adapter.CalendarMonthAdapter;
import com.solroro.thepalacemuseumdaily.model.bean.DateBean;

public class MonthView extends FrameLayout {
    private Activity mContext;
    private DateBean mDateBean;
    private GridView mGridView;
    private CalendarMonthAdapter mAdapter;
    private int mPaddingTop;
    private int mPaddingBottom;

    public MonthView(Activity context) {
        super(context);
        this.mContext = context;
        init();
    }

    /**
     * Zero spacing, no overscroll glow and a transparent selector keep the grid plain with no tap
     * highlight; turning off child clipping lets cell content draw beyond its cell bounds.
     */
    private void init() {
        mGridView = new GridView(mContext);
        addView(mGridView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mGridView.setVerticalSpacing(0);
        mGridView.setHorizontalSpacing(0);
        mGridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        mGridView.setSelector(android.R.color.transparent);
        mGridView.setClipChildren(false);
        mGridView.setNumColumns(7);
    }

    /**
     * A null date is ignored, so the previous month stays on screen; the adapter is created on the
     * first call and reused for every later one.
     */
    public void bindData(DateBean date, String selectdDate) {
        if (date == null) {
            return;
        }
        mDateBean = date;
        if (mAdapter == null) {
            mAdapter = new CalendarMonthAdapter(mContext);
            mGridView.setAdapter(mAdapter);
        }
        mAdapter.setDateBean(mDateBean, selectdDate);
        int rowCount = mAdapter.getRowCount();
        // Padding is in dp scaled by SCREEN_DENSITY, e.g. density 2 with 4 rows gives 72 px top
        // and 20 px bottom. Any other row count leaves the padding fields at their previous
        // values, which start at 0.
        switch (rowCount) {
            case 4:
                mPaddingTop = (int) (AppInfo.SCREEN_DENSITY * 36);
                mPaddingBottom = (int) (AppInfo.SCREEN_DENSITY * 10);
                break;
            case 5:
                mPaddingTop = (int) (AppInfo.SCREEN_DENSITY * 16);
                mPaddingBottom = (int) (AppInfo.SCREEN_DENSITY * 1);
                break;
            case 6:
                mPaddingTop = (int) (AppInfo.SCREEN_DENSITY * 6);
                mPaddingBottom = 0;
                break;
        }
        setPadding(0, mPaddingTop, 0, mPaddingBottom);
    }
}
