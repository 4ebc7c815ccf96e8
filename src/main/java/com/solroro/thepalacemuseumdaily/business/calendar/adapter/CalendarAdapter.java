package com.solroro.thepalacemuseumdaily.business.calendar.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.solroro.thepalacemuseumdaily.business.calendar.view.MonthView;
import com.solroro.thepalacemuseumdaily.model.bean.DateBean;

import java.util.List;

/**
 * Month pager of the calendar: one MonthView per DateBean, page index = index in the list.
 */
public class CalendarAdapter extends PagerAdapter {

    private Activity mContext;
    private List<DateBean> mDateBeanList;
    private String mSelectedDate;

    public CalendarAdapter(Activity context, List<DateBean> dateBeanList, String selectedDate) {
        mContext = context;
        mDateBeanList = dateBeanList;
        mSelectedDate = selectedDate;
    }

    @Override
    public int getCount() {
        return mDateBeanList == null ? 0 : mDateBeanList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MonthView monthView = new MonthView(mContext);
        monthView.bindData(mDateBeanList.get(position), mSelectedDate);
        container.addView(monthView);
        return monthView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
