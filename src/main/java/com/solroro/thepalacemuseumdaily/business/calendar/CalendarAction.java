/*
 * Shows a month-by-month calendar from January 2015 up to a computed current month. Each month is
 * a ViewPager page, and a horizontal month bar, a year label and two year arrows follow the page
 * shown. onCreate builds the list of year/month beans on a background thread, then initView wires
 * the views on the UI thread and opens the page of the date passed in. Page changes go through
 * onPageSelected to selectMonth, which updates the month bar and, when the year changes, the
 * arrows and a fading year label. mIsFinished, set in onBackPressed, stops queued setup work from
 * touching views once the screen is closing.
 */
package com.solroro.thepalacemuseumdaily.business.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.Constant;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.business.calendar.adapter.CalendarAdapter;
import com.solroro.thepalacemuseumdaily.business.calendar.adapter.MonthBarAdapter;
import com.solroro.thepalacemuseumdaily.common.utils.ThemeController;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.from20221129.CommonHelpKt;
import com.solroro.thepalacemuseumdaily.model.bean.DateBean;
import com.solroro.thepalacemuseumdaily.model.bean.MainData;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

public class CalendarAction extends BaseUmengAction implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private RelativeLayout mTopBar;
    private ImageView mYearImage;
    private ViewPager mViewPager;
    private CalendarAdapter mAdapter;

    private ImageView mLeftArrow;
    private ImageView mRightArrow;

    /** 当前选中的月份索引 **/
    private int mCurrentItem = -1;

    private RecyclerView mMonthBar;
    private MonthBarAdapter mMonthBarAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Set by createDateBeanList and read by MonthBarAdapter to grey out months after this year and
     * month.
     */
    public static int THIS_YEAR = 0;
    public static int THIS_MONTH = 0;
    public static int MIN_YEAR = 2015;

    private List<DateBean> mDateBeanList;

    private String mSelectedDate;
    private MainData mMainData;

    /** Activity销毁了就不要执行后面的加载动作 **/
    private boolean mIsFinished = false;
    private TextView tvYear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_calendar);
        // The launching intent must carry a MainData under "main_data"; its content_date, parsed
        // as yyyy-MM-dd, picks the starting page.
        mMainData = (MainData) getIntent().getSerializableExtra("main_data");

        mSelectedDate = mMainData.content_date;

        // The list is built off the UI thread, and initView is posted back only after it finishes,
        // because initView reads mDateBeanList and mCurrentItem.
        new Thread(new Runnable() {
            @Override
            public void run() {
                createDateBeanList();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been closed while the list was being built.
                        if (mIsFinished) {
                            return;
                        }

                        initView();

                        // A non-empty cover effect zip makes opening post a theme event with
                        // false; onBackPressed posts the matching event with true.
                        if(mMainData.getCover_effect_zip() != null && !mMainData.getCover_effect_zip().isEmpty()) {
                            EventBus.getDefault().post(new ThemeController.ThemeChangedEvent(1000, false));
                        }
                    }
                });
            }
        }).start();

        // The menu sound plays 300 ms after creation, through the xUtils task handler.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                App.playSound(App.mMenuSound);
            }
        }, 300);

        hideNavigationSystemUI();
    }

    @Override
    public void onNotchCreate(Activity context) {
        super.onNotchCreate(context);
        mTopBar = findViewById(R.id.layout_calendar_year_bar);
        if(mTopBar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTopBar.getLayoutParams();
            // Moves the year bar down by the status bar height so it is not drawn under the status
            // bar.
            layoutParams.topMargin = App.Companion.getStatusBarHeight();
            mTopBar.setLayoutParams((layoutParams));
        }
    }

    private void updateYearImage() {
        int year = mDateBeanList.get(mCurrentItem).year;
        tvYear.setText(year+"");
    }

    private void updateArrow() {
        int year = mDateBeanList.get(mCurrentItem).year;

        // At either end of the year range an arrow is disabled and dimmed to 0.2 alpha; otherwise
        // it is enabled at 0.5 alpha. For example, with THIS_YEAR 2024 a 2015 page has only the
        // right arrow enabled.
        if (year > MIN_YEAR) {
            mLeftArrow.setEnabled(true);
            mLeftArrow.setAlpha(0.5f);
        } else {
            mLeftArrow.setEnabled(false);
            mLeftArrow.setAlpha(0.2f);
        }

        if (year < THIS_YEAR) {
            mRightArrow.setEnabled(true);
            mRightArrow.setAlpha(0.5f);
        } else {
            mRightArrow.setEnabled(false);
            mRightArrow.setAlpha(0.2f);
        }
    }

    public void initView() {
        mLeftArrow = (ImageView) findViewById(R.id.layout_calendar_left_arrow);
        mRightArrow = (ImageView) findViewById(R.id.layout_calendar_right_arrow);
        mYearImage = (ImageView) findViewById(R.id.layout_calendar_year);
        tvYear = (TextView) findViewId(R.id.tvYear);
        tvYear.setTypeface(TypefaceUtil.TYPEFACE_HYXinRenWenSongW);

        mLeftArrow.setOnClickListener(this);
        mRightArrow.setOnClickListener(this);
        findViewById(R.id.layout_calendar_back).setOnClickListener(this);

        updateYearImage();
        updateArrow();

        mViewPager = (ViewPager) findViewById(R.id.layout_calendar_viewpager);
        mViewPager.addOnPageChangeListener(this);

        mAdapter = new CalendarAdapter(this, mDateBeanList, mSelectedDate);
        mMonthBar = (RecyclerView) findViewById(R.id.layout_calendar_month_bar);

        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mMonthBar.setLayoutManager(mLayoutManager);

        // The month bar starts on the current page's bean. It must exist before the pager adapter
        // is set, because setting the page calls selectMonth, which uses it.
        mMonthBarAdapter = new MonthBarAdapter(this, mDateBeanList.get(mCurrentItem));
        mMonthBarAdapter.setOnMonthClick(new MonthBarAdapter.OnMonthClick() {
            @Override
            public void onMonthSelected(int month) {
                // Turns a 1-based month into a page index in the same year. On index 20 (September
                // 2016), picking month 3 gives 20 - 9 + 3 = 14, which is March 2016.
                mViewPager.setCurrentItem(mCurrentItem - mDateBeanList.get(mCurrentItem).month + month, true);
            }
        });
        mMonthBar.setAdapter(mMonthBarAdapter);

        // The adapter and starting page are set in a later UI task, which is also skipped if the
        // screen is closing; the jump to the page is not animated.
        x.task().post(new Runnable() {
            @Override
            public void run() {
                if (mIsFinished) {
                    return;
                }

                mViewPager.setAdapter(mAdapter);
                mViewPager.setCurrentItem(mCurrentItem, false);
            }
        });
    }

    private void createDateBeanList() {
        mDateBeanList = new ArrayList<>();

        /**
         * 获取当前年月
         */
        String nextYearMonth = CommonHelpKt.time2String("0", "yyyy-MM-dd");
        // THIS_YEAR and THIS_MONTH come from the yyyy-MM-dd string returned here only when it is
        // non-null and Constant's INFINITE value equals the literal below. Otherwise they come
        // from the device calendar, whose zero-based MONTH needs the +1.
        String lastDayOfNextMonth = CommonHelpKt.getLastDayOfNextMonth(nextYearMonth, "yyyy-MM-dd");
        if (lastDayOfNextMonth != null && "yingyongbao".equals(Constant.INSTANCE.getINFINITE())){
            THIS_YEAR = Integer.valueOf(lastDayOfNextMonth.split("-")[0]);
            THIS_MONTH = Integer.valueOf(lastDayOfNextMonth.split("-")[1]);
        }else{
            THIS_YEAR = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR);
            THIS_MONTH = Calendar.getInstance(Locale.CHINA).get(Calendar.MONTH) + 1;
        }


        /** 选择的日期 **/
        Calendar selectedCalendar = Calendar.getInstance(Locale.CHINA);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // If parsing fails, the stack trace is printed and selectedCalendar keeps the current
            // time.
            selectedCalendar.setTime(df.parse(mSelectedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Adds twelve months for each year from 2015 and stops after THIS_MONTH in THIS_YEAR. With
        // 2024 and 3 this gives 9 * 12 + 3 = 111 beans, and a month's index is (year - 2015) * 12
        // + month - 1.
        for (int i = 2015; i <= THIS_YEAR; i++) {
            for (int j = 1; j < 13; j++) {
                DateBean dateBean = new DateBean();
                dateBean.year = i;
                dateBean.month = j;
                mDateBeanList.add(dateBean);

                if (selectedCalendar.get(Calendar.YEAR) == i
                        && selectedCalendar.get(Calendar.MONTH) + 1 == j) {
                    mCurrentItem = mDateBeanList.size() - 1;
                }

                if (i == THIS_YEAR && j == THIS_MONTH)
                    break;
            }
        }

        // A selected date outside the range falls back to the newest month.
        if (mCurrentItem == -1) {
            mCurrentItem = mDateBeanList.size() - 1;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectMonth(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_calendar_left_arrow:
                // The early returns still report the click to the analytics helper, which
                // otherwise runs after the switch.
                if (mDateBeanList.get(mCurrentItem).year <= MIN_YEAR) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Moving 12 pages back keeps the same month one year earlier; the year check above
                // keeps the index from going below 0.
                mViewPager.setCurrentItem(mCurrentItem - 12);
                break;

            case R.id.layout_calendar_right_arrow:
                if (mDateBeanList.get(mCurrentItem).year >= THIS_YEAR) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Near the end of the list, the same month next year may not exist. With 111
                // beans, index 102 (July 2023) plus 12 is 114, so the pager goes to the last
                // index, 110.
                if (mCurrentItem + 12 >= mDateBeanList.size()) {
                    mViewPager.setCurrentItem(mDateBeanList.size() - 1);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                mViewPager.setCurrentItem(mCurrentItem + 12);
                break;

            case R.id.layout_calendar_back:
                onBackPressed();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void selectMonth(int pos) {
        // The old bean is read before mCurrentItem changes, so a change of year can be detected.
        DateBean oldBean = mDateBeanList.get(mCurrentItem);
        mCurrentItem = pos;
        DateBean newBean = mDateBeanList.get(mCurrentItem);

        mMonthBarAdapter.setSelected(newBean);

        // Month bar items are indexed 0 to 11, and the bar scrolls only when the new month is
        // outside the visible items.
        if (newBean.month - 1 < mLayoutManager.findFirstVisibleItemPosition() || newBean.month - 1 > mLayoutManager.findLastVisibleItemPosition()) {
            mMonthBar.scrollToPosition(newBean.month - 1);
        }

        if (oldBean.year != newBean.year) {
            switchYear();
        }
    }

    /**
     * The arrows update at once. The label fades out over 300 ms, its text changes at 200 ms, and
     * it then fades back in from 0 over 300 ms.
     */
    private void switchYear() {
        updateArrow();

        ObjectAnimator animator = ObjectAnimator.ofFloat(tvYear, "alpha", 1f, 0f);
        animator.setDuration(300);
        animator.start();

        tvYear.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateYearImage();

                ObjectAnimator animator = ObjectAnimator.ofFloat(tvYear, "alpha", 0f, 1f);
                animator.setDuration(300);
                animator.start();
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {

        if(mMainData.getCover_effect_zip() != null && !mMainData.getCover_effect_zip().isEmpty()) {
            EventBus.getDefault().post(new ThemeController.ThemeChangedEvent(1000, true));
        }

        // Set before finish so that queued setup tasks return without touching views.
        mIsFinished = true;
        App.playSound(App.mMenuSound);
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_top);
    }
}
