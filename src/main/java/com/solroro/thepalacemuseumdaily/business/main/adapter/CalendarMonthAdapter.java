/*
 * Supplies the day cells of one month of 2015 to a seven-column grid. The constructor computes the
 * month's layout through SpecialCalendar and fills dayNumber with one "day.lunar" string per cell:
 * first the trailing days of the previous month, which pad the first week, then every day of the
 * month. getView draws the day and lunar label, marks days with a stored entry, highlights today,
 * and on a click returns the chosen date to the hosting activity as its result. getRowCount gives
 * the week count the parent uses to size the grid.
 */
package com.solroro.thepalacemuseumdaily.business.main.adapter;

import android.app.Activity;
import android.content.Intent;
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

import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.data.bean.EditData;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.utils.LunarCalendar;
import com.solroro.thepalacemuseumdaily.utils.SpecialCalendar;
import com.solroro.thepalacemuseumdaily.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarMonthAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * Same map as the parent adapter, keyed by yyyy-MM-dd.
     */
    private HashMap<String, EditData> mEditDataMap;
    /**
     * One entry per cell in grid order: day number, a dot, then the lunar label; its size is
     * dayOfWeek + daysOfMonth.
     */
    private ArrayList<String> dayNumber;
    private LunarCalendar lc = null;
    private SpecialCalendar sc = null;
    private String mTodayDate;

    private boolean isLeapyear = false; // 是否为闰年
    private int daysOfMonth = 0; // 某月的天数
    private int dayOfWeek = 0; // 某月第一天为星期几
    private int lastDaysOfMonth = 0; // 上一个月的总天数
    /**
     * Key prefix for this month, such as 2015-03-, to which the zero-padded day is added.
     */
    private String mMonthStr;

    public CalendarMonthAdapter(Activity context, int month, HashMap<String, EditData> map, String todayDate) {
        mContext = context;
        mTodayDate = todayDate;
        sc = new SpecialCalendar();
        lc = new LunarCalendar();
        mEditDataMap = map;

        StringBuilder sb = new StringBuilder();
        // The year is fixed at 2015 in both the key prefix and the calendar computation; months
        // below 10 are zero-padded, e.g. 3 gives 2015-03-.
        sb.append("2015-");
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month).append("-");
        mMonthStr = sb.toString();
        getCalendar(2015, month);
    }

    @Override
    public int getCount() {
        return dayNumber.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_day, null);
            holder.text = (TextView) convertView.findViewById(R.id.item_day);
            holder.img = (ImageView) convertView.findViewById(R.id.item_day_img);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Text, mark image and its background are reset first, so nothing from a recycled cell's
        // earlier day carries over.
        holder.text.setText("");
        holder.img.setImageResource(android.R.color.transparent);
        holder.img.setBackgroundResource(android.R.color.transparent);
        convertView.setOnClickListener(null);
        // Only cells in the current month get text, marks and a click handler; the leading cells
        // stay blank and unclickable. A recycled view has its earlier listener cleared first.
        if (position < daysOfMonth + dayOfWeek && position >= dayOfWeek) {
            // Splits the entry at its dot: an entry 17.X gives d = 17 and dv = X.
            String d = dayNumber.get(position).split("\\.")[0];
            String dv = dayNumber.get(position).split("\\.")[1];
            int length = d.length();
            SpannableString sp = new SpannableString(d + "\n" + dv);
            // With cells in 7 columns starting on Monday, mod 6 and mod 0 mark the sixth and seventh
            // columns (Saturday and Sunday), which get the accent colour.
            int mod = (position + 1) % 7;
            if (mod == 0 || mod == 6) {
                sp.setSpan(new ForegroundColorSpan(0xFFDE6252), 0, length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色
            } else {
                sp.setSpan(new ForegroundColorSpan(0xFF977B5D), 0, length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色
            }
            // The day number is drawn 1.4 times the base size.
            sp.setSpan(new RelativeSizeSpan(1.4f), 0, length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小
            if (dv != null || dv != "") {
                // The entry's length equals the spannable's, since the dot and the newline are one
                // character each, so these spans run from just after the newline to the end and
                // draw the lunar label at 0.75 size.
                int length1 = dayNumber.get(position).length();
                sp.setSpan(new ForegroundColorSpan(0xFFC29469), length + 1, length1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色
                sp.setSpan(new RelativeSizeSpan(0.75f), length + 1, length1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小
            }
            holder.text.setText(sp);

            // Builds the yyyy-MM-dd key; e.g. d = 5 in March gives 2015-03-05, matching the map's
            // keys and mTodayDate.
            String date = mMonthStr;
            if (Integer.valueOf(d) < 10) {
                date += "0";
            }
            date += d;
            if (mEditDataMap.containsKey(date)) {
                EditData data = mEditDataMap.get(date);
                if (data != null) {
                    if (!TextUtils.isEmpty(data.content)) {
                        // Any saved text draws a hollow ring behind the mark image.
                        holder.img.setBackgroundResource(R.drawable.ico_hollow_cycle);
                    }
                    // Expressions pair up by colour: 1 and 5 red, 2 and 6 yellow, 3 and 7 blue, 4
                    // and 8 gray; 0 or any other value leaves the mark transparent.
                    switch (data.expression) {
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
            if (mTodayDate.equals(date)) {
                holder.text.setBackgroundResource(R.drawable.today_bg);
            } else {
                holder.text.setBackgroundResource(android.R.color.transparent);
            }
            final String date1 = date;
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When Tools.dateCompareTo(today, cell date) returns -1 a toast is shown
                    // instead; any other result sends the date back.
                    if (Tools.dateCompareTo(mTodayDate, date1) == -1) {
                        MSToast.getInstance().show(mContext.getString(R.string.jcnr_jqqd));
                    } else {
                        // The date returns under the key "date" with result code 15, and the
                        // hosting activity closes with the slide-down animation.
                        Intent in = new Intent();
                        in.putExtra("date", date1);
                        mContext.setResult(15, in);
                        mContext.finish();
                        mContext.overridePendingTransition(0, R.anim.slide_out_to_bottom);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Must run before getCount or getRowCount: it sets the month's length, the first-weekday
     * offset and the previous month's length, then builds dayNumber from them.
     */
    public void getCalendar(int year, int month) {
        isLeapyear = sc.isLeapYear(year); // 是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总天数
        dayOfWeek = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
        lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1); // 上一个月的总天数
        getweek(year, month);
    }

    private void getweek(int year, int month) {
        dayNumber = new ArrayList<String>();
        // The first padding day is the previous month's length minus dayOfWeek plus one; e.g. a
        // 30-day previous month with dayOfWeek 3 gives padding days 28, 29, 30.
        int lastDayOffset = lastDaysOfMonth - dayOfWeek + 1;
        int currentDaysOffset = daysOfMonth + dayOfWeek;
        for (int i = 0; i < currentDaysOffset; i++) {
            String lunarDay1;
            if (i < dayOfWeek) { // 前一个月
                lunarDay1 = lc.getLunarDate(year, month - 1, lastDayOffset + i, true);
                dayNumber.add((lastDayOffset + i) + "." + lunarDay1);
            } else if (i < currentDaysOffset) { // 本月
                // Cell i holds day i - dayOfWeek + 1, so the cell right after the padding is day
                // 1.
                lunarDay1 = lc.getLunarDate(year, month, (i - dayOfWeek + 1), true);
                dayNumber.add((i - dayOfWeek + 1) + "." + lunarDay1);
            }
        }
    }

    public int getRowCount() {
        // Week rows, rounded up: 31 days after 3 padding cells make 34 cells, 5 rows; 0 if
        // dayNumber is unset.
        return dayNumber == null ? 0 : (int) Math.ceil((dayNumber.size() * 1.0f / 7));
    }

    /**
     * Cached views of one day cell, kept in the cell's tag.
     */
    private static class ChildHolder {
        ImageView img;
        TextView text;
    }
}
