/*
 * Supplies the twelve month icons of the calendar's month bar. It marks the month of the bean
 * given to the constructor or to setSelected, and disables months after CalendarAction.THIS_MONTH
 * in THIS_YEAR. A tap passes a 1-based month through OnMonthClick, which CalendarAction turns into
 * a page change. The listener is copied into each holder in onCreateViewHolder, so setOnMonthClick
 * must be called before the adapter is attached.
 */
package com.solroro.thepalacemuseumdaily.business.calendar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.business.calendar.CalendarAction;
import com.solroro.thepalacemuseumdaily.model.bean.DateBean;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class MonthBarAdapter extends RecyclerView.Adapter<MonthBarAdapter.ViewHolder> {

    private DateBean mSelected;
    private Context mContext;

    /**
     * Each cell is a 60 dp square with 12 dp padding, one pixel less on the left and right.
     */
    private int dp60 = (int) (60 * AppInfo.SCREEN_DENSITY);
    private int padding = (int) (12 * AppInfo.SCREEN_DENSITY);

    private OnMonthClick mOnMonthClick;

    public MonthBarAdapter(Context context, DateBean bean) {
        mContext = context;
        mSelected = bean;
    }

    public void setOnMonthClick(OnMonthClick onMonthClick) {
        this.mOnMonthClick = onMonthClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView img = new ImageView(parent.getContext());
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setLayoutParams(new RecyclerView.LayoutParams(dp60, dp60));
        img.setPadding(padding - 1, padding, padding - 1, padding);

        ViewHolder vh = new ViewHolder(img);
        vh.setOnMonthClick(mOnMonthClick);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Drawables are looked up by name, from month_1_selector to month_12_selector.
        holder.mMonth.setImageResource(mContext.getResources().getIdentifier("month_" + (position + 1) + "_selector", "drawable", mContext.getPackageName()));

        // The year is compared with >=, so in THIS_YEAR or later every month past THIS_MONTH is
        // set to half alpha and disabled.
        if (mSelected.year >= CalendarAction.THIS_YEAR && (position + 1) > CalendarAction.THIS_MONTH) {
            holder.mMonth.setAlpha(0.5f);
            holder.mMonth.setEnabled(false);
        } else {
            holder.mMonth.setAlpha(1f);
            holder.mMonth.setEnabled(true);

            if (position + 1 == mSelected.month) {
                holder.mMonth.setSelected(true);
            } else {
                holder.mMonth.setSelected(false);
            }
        }
    }

    public void setSelected(DateBean selected) {
        // Beans are compared by identity, so passing the current bean again skips the full rebind.
        if (selected == null || mSelected == selected)
            return;

        mSelected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return 12;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private OnMonthClick mOnMonthClick;
        public ImageView mMonth;

        public ViewHolder(View itemView) {
            super(itemView);
            mMonth = (ImageView) itemView;

            mMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is marked selected at once; the rebind after a page change sets the
                    // state again from mSelected.
                    mMonth.setSelected(true);

                    if (mOnMonthClick != null) {
                        // The layout position counts from 0, so adding 1 gives months 1 to 12.
                        mOnMonthClick.onMonthSelected(getLayoutPosition() + 1);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        public void setOnMonthClick(OnMonthClick onMonthClick) {
            this.mOnMonthClick = onMonthClick;
        }
    }

    public interface OnMonthClick {
        public void onMonthSelected(int pos);
    }
}
