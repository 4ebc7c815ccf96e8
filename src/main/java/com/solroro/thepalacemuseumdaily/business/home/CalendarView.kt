/*
 * Shows a full-screen calendar overlay that pages month by month from January 2015 up to a
 * computed final month. It has a year header, arrows that jump a year, and a horizontal month
 * strip kept in step with the pager. setData stores the selected date and builds the month list on
 * a background thread. Then, on the UI thread, it wires the views through initView unless the
 * overlay has already been closed. mCurrentItem is the shared index into mDateBeanList that the
 * pager, arrows, year text and month strip all read, so createDateBeanList must set it before
 * initView runs.
 */
package com.solroro.thepalacemuseumdaily.business.home

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evlalor.common.manager.SharePreferenceManager
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.Constant
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.business.calendar.CalendarAction
import com.solroro.thepalacemuseumdaily.business.calendar.adapter.CalendarAdapter
import com.solroro.thepalacemuseumdaily.business.calendar.adapter.MonthBarAdapter
import com.solroro.thepalacemuseumdaily.common.utils.ThemeController
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil
import com.solroro.thepalacemuseumdaily.from20221129.getLastDayOfNextMonth
import com.solroro.thepalacemuseumdaily.from20221129.time2String
import com.solroro.thepalacemuseumdaily.model.bean.DateBean
import com.solroro.thepalacemuseumdaily.model.bean.MainData
import com.ly.common.base.BaseFrameView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import org.xutils.x

class CalendarView : BaseFrameView, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Root layout, inflated at construction and added as this view's child in the constructor;
     * every view lookup goes through it.
     */
    private val mView = inflate(context, R.layout.layout_calendar, null)

    private var mViewPager: ViewPager? = null
    private var mMonthBar: RecyclerView? = null

    private var mAdapter: CalendarAdapter? = null
    private var mLeftArrow: ImageView? = null
    private var mRightArrow: ImageView? = null
    private var mYearImage: ImageView? = null
    /**
     * One entry per month in order from January 2015, so an entry's index is (year - 2015) * 12 +
     * month - 1; for example, March 2016 is 12 + 2 = 14.
     */
    private var mDateBeanList: ArrayList<DateBean>? = null
    private var mSelectedDate: String = ""

    /**
     * Stays -1 only until createDateBeanList runs; after that it is used directly as a list index.
     */
    private var mCurrentItem: Int = -1

    private var mLayoutManager: LinearLayoutManager? = null
    private var mMonthBarAdapter: MonthBarAdapter? = null

    /**
     * Set by onBackPressed and checked by both deferred UI steps, so closing while the list is
     * still being built stops them from wiring views.
     */
    private var mIsFinished: Boolean = false



    private var mTopBar: RelativeLayout? = null
    private var tvYear: TextView? = null
    private var mCallBack: RemoveCallback? = null

    private var mMainData: MainData? = null

    /**
     * True from addSelf2View until removeSelf; exposed through addSelf().
     */
    private var addSelf = false

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addView(mView)
        // On notch devices the year bar's top margin is set to the status bar height.
        if (SharePreferenceManager.get("is_notch", false)) {
            mTopBar = mView.findViewById(R.id.layout_calendar_year_bar)
            mTopBar?.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = App.statusBarHeight
                it.layoutParams = params
            }
        }
        // The menu sound plays 300 ms after construction.
        org.xutils.x.task().postDelayed({
            App.playSound(App.mMenuSound)
        }, 300)

        hideNavigationSystemUI()

    }

    fun setRemoveCallback(callback: RemoveCallback) {
        mCallBack = callback
    }

    fun addSelf() =  addSelf

    fun setData(mainData: MainData) {
        mMainData = mainData
        // createDateBeanList parses this as yyyy-MM-dd; if parsing fails, the calendar stays on
        // the current time.
        mSelectedDate = mainData.content_date
        thread {
            createDateBeanList()
            (context as BaseUmengAction).runOnUiThread {
                if (mIsFinished) {
                    return@runOnUiThread
                }
                initView()

                mMainData?.let {
                    // A non-empty cover_effect_zip posts a theme event with false on open, paired
                    // with the event carrying true in onBackPressed.
                    if (mMainData?.cover_effect_zip?.isNotEmpty() == true) {
                        EventBus.getDefault().post(ThemeController.ThemeChangedEvent(1000, false))
                    }
                }
            }
        }
    }

    override fun addSelf2View(): CalendarView {
        addSelf = true
        (context as Activity).window.decorView.findViewById<ViewGroup>(android.R.id.content).addView(this)

        findViewById<RelativeLayout>(R.id.rlRoot).startAnimation(
            AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top)
        )
        // The block fades from 0 to 1 over 300 ms while the root slides in from the top.
        val anim = ObjectAnimator.ofFloat(findViewById<View>(R.id.layout_calendar_block), "alpha", 0f, 1f)
        anim.duration = 300
        anim.start()
        return this
    }

    override fun removeSelf() {
        addSelf = false
        findViewById<RelativeLayout>(R.id.rlRoot).startAnimation(
            AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top)
        )
        val anim = ObjectAnimator.ofFloat(findViewById<View>(R.id.layout_calendar_block), "alpha", 1f, 0f)
        anim.duration = 300
        anim.start()
        // Detaching waits 300 ms to match the fade-out; the callback runs before the view leaves
        // the content frame.
        Handler().postDelayed({
            mCallBack?.remove()
            (context as Activity).window.decorView.findViewById<ViewGroup>(android.R.id.content).removeView(this)
        }, 300)


    }

    fun onBackPressed() {
        mMainData?.let {
            // 点击返回时
            if (mMainData?.cover_effect_zip?.isNotEmpty() == true) {
                EventBus.getDefault().post(ThemeController.ThemeChangedEvent(1000, true))
            }
        }
        // Marked finished before removal so that pending deferred steps from setData and initView
        // return early.
        mIsFinished = true
        App.playSound(App.mMenuSound)
        removeSelf()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Stepping back 12 entries gives the same month one year earlier, for example index 14
            // (March 2016) to 2 (March 2015); this is allowed only above MIN_YEAR.
            R.id.layout_calendar_left_arrow -> if (mDateBeanList!![mCurrentItem].year <= CalendarAction.MIN_YEAR) {
                return
            } else {
                mViewPager!!.currentItem = mCurrentItem - 12
            }
            R.id.layout_calendar_right_arrow -> if (mDateBeanList!![mCurrentItem].year >= CalendarAction.THIS_YEAR) {
                return
            } else {
                // The final year may hold fewer than 12 months, so a jump past the end is clamped
                // to the last entry; for example, with the last index at 100, a jump from 95 to
                // 107 becomes 100.
                if (mCurrentItem + 12 < mDateBeanList!!.size) {
                    mViewPager!!.currentItem = mCurrentItem + 12
                } else {
                    mViewPager!!.currentItem = mDateBeanList!!.size - 1
                }
            }
            R.id.closeBtn -> {
                onBackPressed()
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Every page change arrives here, including jumps made by the arrows and the month strip.
        selectMonth(position)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }


    private fun switchYear() {
        // The arrows update at once; the year text fades out over 300 ms, but its value is swapped
        // and faded back in at 200 ms.
        updateArrow()
        val anim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(tvYear, "alpha", 1f, 0f)
        anim.duration = 300
        anim.start()

        tvYear!!.postDelayed({
            updateYearImage()
            val anim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(tvYear, "alpha", 0f, 1f)
            anim.duration = 300
            anim.start()
        }, 200)
    }

    private fun selectMonth(position: Int) {
        // The old entry is read before mCurrentItem is overwritten, so a change of year can be
        // detected.
        val oldDate = mDateBeanList!!.get(mCurrentItem)
        mCurrentItem = position

        val newDate = mDateBeanList!![mCurrentItem]

        mMonthBarAdapter!!.setSelected(newDate)
        // Strip positions are month - 1; the strip scrolls only when the new month lies outside
        // its visible range.
        if (newDate.month - 1 < mLayoutManager!!.findFirstVisibleItemPosition() || newDate.month - 1 > mLayoutManager!!.findLastVisibleItemPosition()) {
            mMonthBar!!.scrollToPosition(newDate.month - 1)
        }
        if (oldDate.year != newDate.year) {
            switchYear()
        }
    }


    fun hideNavigationSystemUI() {
        val mDecorView = (context as BaseUmengAction).window.decorView
        // Sets a light status bar and sticky immersive mode, and hides the navigation bar with the
        // layout drawn behind it.
        mDecorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    private fun updateArrow() {
        val year = mDateBeanList!![mCurrentItem].year
        // At a bound the arrow is disabled and dimmed to 0.2; otherwise it is enabled at 0.5,
        // matching the bounds checked in onClick.
        if (year > CalendarAction.MIN_YEAR) {
            mLeftArrow!!.isEnabled = true
            mLeftArrow!!.alpha = 0.5f
        } else {
            mLeftArrow!!.isEnabled = false
            mLeftArrow!!.alpha = 0.2f
        }

        if (year < CalendarAction.THIS_YEAR) {
            mRightArrow!!.isEnabled = true
            mRightArrow!!.alpha = 0.5f
        } else {
            mRightArrow!!.isEnabled = false
            mRightArrow!!.alpha = 0.2f
        }
    }

    private fun updateYearImage() {
        tvYear!!.text = "" + mDateBeanList!![mCurrentItem].year
    }

    fun initView() {
        mLeftArrow = mView.findViewById<View>(R.id.layout_calendar_left_arrow) as ImageView
        mRightArrow = mView.findViewById<View>(R.id.layout_calendar_right_arrow) as ImageView
        mYearImage = mView.findViewById<View>(R.id.layout_calendar_year) as ImageView
        tvYear = mView.findViewById<View>(R.id.tvYear) as TextView?
        tvYear?.typeface = TypefaceUtil.TYPEFACE_HYXinRenWenSongW

        mLeftArrow?.setOnClickListener(this)
        mRightArrow?.setOnClickListener(this)
        mView.findViewById<View>(R.id.closeBtn).setOnClickListener(this)
        // These two calls need mDateBeanList and mCurrentItem to be already set by
        // createDateBeanList.
        updateYearImage()
        updateArrow()
        mViewPager = mView.findViewById<View>(R.id.layout_calendar_viewpager) as ViewPager
        mViewPager?.addOnPageChangeListener(this)
        mAdapter = CalendarAdapter(context as BaseUmengAction, mDateBeanList, mSelectedDate)

        mMonthBar = mView.findViewById<View>(R.id.layout_calendar_month_bar) as RecyclerView
        mLayoutManager = LinearLayoutManager(context)
        mLayoutManager!!.orientation = LinearLayoutManager.HORIZONTAL
        mMonthBar?.layoutManager = mLayoutManager
        mMonthBarAdapter = MonthBarAdapter(context, mDateBeanList!![mCurrentItem])
        mMonthBarAdapter?.setOnMonthClick { position ->
            mViewPager?.setCurrentItem(mCurrentItem - mDateBeanList!![mCurrentItem].month + position, true)
        }
        mMonthBar?.adapter = mMonthBarAdapter
        // The pager adapter and first page are set on a later main-loop pass, skipped if the
        // overlay closed in between; the resulting page change also runs selectMonth.
        org.xutils.x.task().post {
            if (mIsFinished) {
                return@post
            }
            mViewPager?.adapter = mAdapter
            mViewPager?.setCurrentItem(mCurrentItem, false)
        }
    }

    private fun createDateBeanList() {
        mDateBeanList = ArrayList()
        val last = getLastDayOfNextMonth(time2String("0", "yyyy-MM-dd"), "yyyy-MM-dd")
        // When last is non-null and Constant.INFINITE equals that literal, the year and month
        // bound comes from the split yyyy-MM-dd string; otherwise it comes from the current date.
        if (last != null && Constant.INFINITE == "yingyongbao") {
            val split = last.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            CalendarAction.THIS_YEAR = split[0].toInt()
            CalendarAction.THIS_MONTH = split[1].toInt()
        } else {
            CalendarAction.THIS_YEAR = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR)
            CalendarAction.THIS_MONTH = Calendar.getInstance(Locale.CHINA).get(Calendar.MONTH) + 1
        }
        // The calendar starts at the current time and is replaced by mSelectedDate when parsing
        // succeeds.
        val calendar = Calendar.getInstance(Locale.CHINA)
        val format = SimpleDateFormat("yyyy-MM-dd")
        try {
            calendar.time = format.parse(mSelectedDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // The first year is fixed at 2015, separately from CalendarAction.MIN_YEAR.
        for (year in 2015..CalendarAction.THIS_YEAR) {
            var month = 1
            while (month <= 12) {
                val dateBean = DateBean()
                dateBean.year = year
                dateBean.month = month
                mDateBeanList!!.add(dateBean)
                // The entry matching the selected year and month becomes the starting page.
                if (calendar[Calendar.YEAR] == year && calendar[Calendar.MONTH] + 1 == month) {
                    mCurrentItem = mDateBeanList!!.size - 1
                }
                //如果是极限
                if (year == CalendarAction.THIS_YEAR && month == CalendarAction.THIS_MONTH) {
                    // The loop stops at THIS_MONTH, so the final year may be partial.
                    break
                }
                month++
            }
        }
        // A selected date outside the range falls back to the last entry.
        if (mCurrentItem == -1) {
            mCurrentItem = mDateBeanList!!.size - 1
        }
    }

    /**
     * removeSelf invokes this just before removing the view from the content frame.
     */
    interface RemoveCallback {
        fun remove()
    }

}
