/*
 * Builds the day cells of one month, seven per row, for the DateBean given to setDateBean.
 * getCalendar and getweek work out the first-day offset and month length through SpecialCalendar.
 * They fill dayNumber with one "solar.lunar" string per cell, starting with leading cells for the
 * previous month. getView draws only the cells of the month itself: the day and lunar text on two
 * lines, a marker from App.mEditDataMap, a background for today or the selected date, and a click
 * that posts the date and closes the activity. getCount returns 0 until setDateBean has run, so
 * getView never meets a null dayNumber or mTodayDate.
 */
package com.solroro.thepalacemuseumdaily.business.calendar.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.utils.LunarCalendar;
import com.solroro.thepalacemuseumdaily.common.utils.SpecialCalendar;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.model.bean.DateBean;
import com.solroro.thepalacemuseumdaily.model.bean.EditData;
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class CalendarMonthAdapter extends BaseAdapter {

    private Activity mContext;

    private boolean isLeapyear = false;  //是否为闰年
    private int daysOfMonth = 0;      //某月的天数
    private int dayOfWeek = 0;       //具体某一天是星期几
    private int lastDaysOfMonth = 0;  //上一个月的总天数
    private SpecialCalendar sc = null;
    private LunarCalendar lc = null;

    /**
     * Holds dayOfWeek leading cells followed by daysOfMonth cells.
     */
    private ArrayList<String> dayNumber;  //元素为  阳历数字+'.'+阴历数字

    private Typeface mTypeface;

    private String mMonthStr;
    private String mSelectedDate;
    private String mTodayDate;

    private int mItemPaddingBottom;

    /**
     * Uses the same yyyy-MM-dd pattern as the keys built in getView, so today and the selected
     * date compare as plain strings.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public CalendarMonthAdapter(Activity mContext) {
        mTypeface = TypefaceUtil.TYPEFACE_HWXH;
        this.mContext = mContext;
        sc = new SpecialCalendar();
        lc = new LunarCalendar();
    }

    public void setDateBean(DateBean dateBean, String selectedDate) {
        // Today is read again on each call, so a rebind after midnight picks up the new date.
        mTodayDate = dateFormat.format(new Date());
        mSelectedDate = selectedDate;

        // mMonthStr is the zero-padded yyyy-MM- prefix; for example, year 2016 month 3 gives
        // "2016-03-".
        StringBuilder sb = new StringBuilder();
        sb.append(dateBean.year).append("-");

        if (dateBean.month < 10)
            sb.append("0");
        sb.append(dateBean.month).append("-");
        mMonthStr = sb.toString();

        getCalendar(dateBean.year, dateBean.month);
        // More rows give less bottom padding per cell: 18 dp for 4 rows, 9 dp for 5 and none for
        // 6. Any other count keeps the previous value.
        int rows = getRowCount();
        switch (rows) {
            case 4:
                mItemPaddingBottom = (int) (18 * AppInfo.SCREEN_DENSITY);
                break;
            case 5:
                mItemPaddingBottom = (int) (9 * AppInfo.SCREEN_DENSITY);
                break;
            case 6:
                mItemPaddingBottom = 0;
                break;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dayNumber == null ? 0 : dayNumber.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_day, null);
            holder.text = (TextView)convertView.findViewById(R.id.item_day);
            holder.text.setTypeface(mTypeface);
            holder.img = (ImageView)convertView.findViewById(R.id.item_day_img);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Recycled views may still carry text, backgrounds, a listener or images from another
        // cell, so all are reset first.
        convertView.setPadding(0, 0, 0, mItemPaddingBottom);
        holder.text.setText("");
        holder.text.setBackgroundResource(android.R.color.transparent);
        convertView.setOnClickListener(null);
        holder.img.setImageResource(android.R.color.transparent);
        holder.img.setBackgroundResource(android.R.color.transparent);
        // Leading previous-month cells stay blank and unclickable.
        if ((position < daysOfMonth + dayOfWeek) && (position >= dayOfWeek)) {

            String day = dayNumber.get(position);
            // The length is taken before the swap; replacing '.' with '\n' keeps the same length,
            // so the spans still line up.
            int length = dayNumber.get(position).length();
            day = day.replace('.', '\n');  //换行

            SpannableString ss = new SpannableString(day);
            // Columns 5 and 6 of each row (counting from 0) get the weekend colour, and the others
            // get grey.
            if((position+1) % 7 == 0 || (position+1) % 7 == 6) {  //周六周日
                ss.setSpan(new ForegroundColorSpan(0xFFDE6252), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ss.setSpan(new ForegroundColorSpan(0xff666666), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Splits the text at the line break: the solar number before it is enlarged to 1.4 and
            // the lunar part after it is shrunk to 0.75.
            int index = day.indexOf('\n');
            ss.setSpan(new RelativeSizeSpan(1.4f), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(0.75f), index + 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.text.setText(ss);

            // The day is position - dayOfWeek + 1, zero-padded. With dayOfWeek 2, position 2 in
            // March 2016 gives "2016-03-01".
            String date = mMonthStr + ((position - dayOfWeek + 1 < 10) ? "0" : "") + (position - dayOfWeek + 1);

            if(App.mEditDataMap != null) {
                if(App.mEditDataMap.containsKey(date)){
                    EditData data = App.mEditDataMap.get(date);
                    if(data != null) {
                        // Non-empty content adds a hollow ring behind the image. Expression values
                        // 1 to 8 pick one of four coloured dots in pairs (1 and 5, 2 and 6, and so
                        // on), and any other value leaves no dot.
                        if(!TextUtils.isEmpty(data.content))
                            holder.img.setBackgroundResource(R.drawable.ico_hollow_cycle);
                        switch (data.expression){
                            case 1:
                            case 5:
                                holder.img.setImageResource(R.drawable.ico_cycle_red);
                                break;
                            case 2:
                            case 6:
                                holder.img.setImageResource(R.drawable.ico_cycle_yellow);
                                break;
                            case 3:
                            case 7:
                                holder.img.setImageResource(R.drawable.ico_cycle_blue);
                                break;
                            case 4:
                            case 8:
                                holder.img.setImageResource(R.drawable.ico_cycle_gray);
                                break;
                        }
                    }
                }
            }

            // When the same cell matches both, today's background is used rather than the selected
            // one.
            if (mTodayDate.equals(date)) {
                holder.text.setBackgroundResource(R.drawable.today_bg);
            } else if (mSelectedDate != null && mSelectedDate.equals(date)) {
                holder.text.setBackgroundResource(R.drawable.bg_selected_date);
            } else {
                holder.text.setBackgroundResource(android.R.color.transparent);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the chosen date as a CALENDAR_DATE event, then closes the hosting
                    // activity through its back handling.
                    EventBus.getDefault().post(new ToEvent("CALENDAR_DATE", date));
                    mContext.onBackPressed();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        return convertView;
    }

    private static class ChildHolder {
        TextView text;
        ImageView img;
    }

    /**
     * 得到某月的天数;
     */
    public void getCalendar(int year, int month){
        // Sets the month fields, then rebuilds dayNumber from them.
        isLeapyear = sc.isLeapYear(year);  //是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month);  //某月的总天数
        dayOfWeek = sc.getWeekdayOfMonth(year, month);  //某月第一天为星期几
        lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month-1);  //上一个月的总天数
        getweek(year, month);
    }

    //将一个月中的每一天的值添加入数组dayNuber中
    private void getweek(int year, int month) {
        dayNumber = new ArrayList<String>();
        String lunarDay;

        //阳历上个月的日期显示
        for(int i = 0; i < dayOfWeek+daysOfMonth; i++){
            // Cells before dayOfWeek count up to the previous month's last day. With 31 days there
            // and dayOfWeek 3, temp is 29, giving 29, 30 and 31; the cells after them are numbered
            // 1 to daysOfMonth.
            if(i < dayOfWeek){
                int temp = lastDaysOfMonth - dayOfWeek+1;
                lunarDay = lc.getLunarDate(year, month-1, temp + i, true);
                dayNumber.add((temp+i) + "." + lunarDay);
            }else if(i < daysOfMonth+dayOfWeek){   //本月显示
                lunarDay = lc.getLunarDate(year, month, i-dayOfWeek+1, true);
                dayNumber.add((i-dayOfWeek+1) + "." + lunarDay);
            }

        }
    }

    // 得到一个月有多少行
    public int getRowCount() {
        if(dayNumber == null)
            return 0;

        // For example, 3 leading cells plus 30 days make 33 entries, and ceil(33 / 7) = 5 rows.
        return (int) Math.ceil(1.0f * dayNumber.size() / 7);
    }

}
