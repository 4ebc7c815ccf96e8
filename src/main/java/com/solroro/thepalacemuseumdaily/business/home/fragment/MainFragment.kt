package com.solroro.thepalacemuseumdaily.business.home.fragment

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager
import com.evlalor.common.manager.ActivityManager
import com.evlalor.common.utils.AppInfo
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.Constant
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseFragmentAction
import com.solroro.thepalacemuseumdaily.business.home.CalendarView
import com.solroro.thepalacemuseumdaily.business.home.SetMenuView
import com.solroro.thepalacemuseumdaily.business.home.adapter.ViewPagerAdapter
import com.solroro.thepalacemuseumdaily.business.share.ShareAction
import com.solroro.thepalacemuseumdaily.common.api.Api
import com.solroro.thepalacemuseumdaily.common.db.MainDataDal
import com.solroro.thepalacemuseumdaily.common.utils.ThemeController
import com.solroro.thepalacemuseumdaily.common.utils.ThreadScheduler
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil
import com.solroro.thepalacemuseumdaily.common.widget.MSToast
import com.solroro.thepalacemuseumdaily.model.bean.MainData
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent
import com.solroro.thepalacemuseumdaily.model.response.MainDataResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 首页的每日翻页：App.mData按日期排列（最新的一天在最后），每一天是一个ContentFragment。
 * Opens at the given date (HomeAction's "date" extra) or today; LoadingFragment covers the pager while
 * the days load and after a failure. Hosts the menu (SetMenuView) and calendar (CalendarView) overlays,
 * which HomeAction closes on back.
 */
class MainFragment(private var mDate: String = "") : BaseFragmentAction(), ViewPager.OnPageChangeListener,
    View.OnClickListener, ContentFragment.ResultCallBack, LoadingFragment.ReloadCallback {

    private var mView: View? = null
    private var mViewPager: SideViewPager? = null
    private var mAdapter: ViewPagerAdapter? = null
    private var mLoadingFragment: LoadingFragment? = null
    private var mTitle: TextView? = null
    private var mSubTitle: TextView? = null
    private var mSetMenuView: SetMenuView? = null
    private var mCalendarView: CalendarView? = null

    private var mScrolledPosition = 0
    private var mScrolledOffsetPixels = 0
    private val mTodayDate = SimpleDateFormat("yyyy-MM-dd").format(Date())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mView = inflater.inflate(R.layout.fragment_main, container, false)
        mViewPager = mView!!.findViewById(R.id.fragment_main_pager)
        mAdapter = ViewPagerAdapter(childFragmentManager)
        mAdapter!!.setResultCallback(this)
        mViewPager!!.adapter = mAdapter
        mViewPager!!.addOnPageChangeListener(this)

        mTitle = mView!!.findViewById(R.id.fragment_main_title)
        mSubTitle = mView!!.findViewById(R.id.fragment_main_subtitle)
        mTitle!!.typeface = TypefaceUtil.TYPEFACE_HYXinRenWenSongW
        mSubTitle!!.typeface = TypefaceUtil.TYPEFACE_HYXinRenWenSongW
        // the title sits 40 dp above a sixth of the screen, the subtitle 50 dp below that line
        (mTitle!!.layoutParams as RelativeLayout.LayoutParams).topMargin =
            (AppInfo.SCREEN_HEIGHT / 6 - 40 * AppInfo.SCREEN_DENSITY).toInt()
        (mSubTitle!!.layoutParams as RelativeLayout.LayoutParams).topMargin =
            (AppInfo.SCREEN_HEIGHT / 6 + 50 * AppInfo.SCREEN_DENSITY).toInt()

        mView!!.findViewById<View>(R.id.fragment_main_menu_btn).setOnClickListener(this)
        mView!!.findViewById<View>(R.id.fragment_main_calendar_btn).setOnClickListener(this)
        mView!!.findViewById<View>(R.id.fragment_main_share_btn).setOnClickListener(this)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLoadingFragment = LoadingFragment()
        mLoadingFragment!!.setReloadCallback(this)
        childFragmentManager.beginTransaction().replace(R.id.fragment_main_loading, mLoadingFragment!!)
            .commitNowAllowingStateLoss()
        // the loading page has its views once the screen is up
        view.post { initData() }
    }

    /**
     * The stored days are read off the main thread; only the days after the newest stored one are
     * requested (all days up to today when nothing is stored).
     */
    private fun initData() {
        mLoadingFragment?.load()
        ThreadScheduler.get().runOnWorkThread {
            val stored = MainDataDal().mainDataList
            ThreadScheduler.get().runOnUiThread {
                if (mView == null) return@runOnUiThread
                App.mData = stored
                mAdapter!!.notifyDataSetChanged()
                if (stored.isEmpty()) {
                    loadData(null, mTodayDate)
                } else if (stored[stored.size - 1].content_date == mTodayDate) {
                    bindData()
                } else {
                    loadData(stored[stored.size - 1].content_date, mTodayDate)
                }
            }
        }
    }

    private fun loadData(from: String?, to: String) {
        mLoadingFragment?.load()
        val params = Api.CONTENT.buildParams()
        if (TextUtils.isEmpty(from)) {
            params.addBodyParameter("m", "get_contents")
            params.addBodyParameter("date", to)
        } else {
            params.addBodyParameter("m", "get_date_content")
            params.addBodyParameter("from", from)
            params.addBodyParameter("to", to)
        }
        Api.CONTENT.send(params, MainDataResponse::class.java) { result: MainDataResponse? ->
            if (mView == null) return@send
            if (result == null) {
                if (App.mData.isNullOrEmpty()) {
                    mLoadingFragment?.networkFailed()
                    MSToast.getInstance().show(getString(R.string.network_exception))
                } else {
                    bindData()
                }
                return@send
            }
            // the range includes the newest stored day: only later days are added
            val days = ArrayList(result.filter { from == null || it.content_date > from })
            App.mData!!.addAll(days)
            ThreadScheduler.get().runOnWorkThread { MainDataDal().saveMainData(days) }
            if (App.mData!!.isEmpty()) {
                mLoadingFragment?.networkFailed()
            } else {
                bindData()
            }
        }
    }

    private fun bindData() {
        mLoadingFragment?.loadComplete()
        mView?.findViewById<View>(R.id.fragment_main_loading)?.visibility = View.GONE
        mAdapter!!.notifyDataSetChanged()
        val position = getDatePosition(if (TextUtils.isEmpty(mDate)) mTodayDate else mDate)
        mViewPager!!.setCurrentItem(if (position >= 0) position else App.mData!!.size - 1, false)
        bindTitle(App.mData!![mViewPager!!.currentItem])
    }

    /** -1 when the date is not among the loaded days. */
    private fun getDatePosition(date: String): Int {
        return App.mData?.indexOfFirst { it.content_date == date } ?: -1
    }

    /** Special days (type "1") and pages on local resources show no title. */
    private fun bindTitle(data: MainData?) {
        if (data == null || mTitle == null) return
        if (data.type == "1" || data.use_local_res == "1") {
            mTitle!!.visibility = View.GONE
            mSubTitle!!.visibility = View.GONE
        } else {
            mTitle!!.text = data.title
            mSubTitle!!.text = data.sub_title
            mTitle!!.visibility = View.VISIBLE
            mSubTitle!!.visibility = View.VISIBLE
        }
        val color = if (ThemeController.get().theme == ThemeController.Theme.WHITE) Color.BLACK else Color.WHITE
        mTitle!!.setTextColor(color)
        mSubTitle!!.setTextColor(color)
    }

    private val currentData: MainData?
        get() = App.mData?.getOrNull(mViewPager?.currentItem ?: -1)

    override fun reload() {
        initData()
    }

    /** A page's own request has come back: the title shows the refreshed entry. */
    override fun result(data: MainData?) {
        if (data != null && data.content_date == currentData?.content_date) {
            mView?.post { bindTitle(data) }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_main_menu_btn -> showSet()
            R.id.fragment_main_calendar_btn -> showCalendar()
            R.id.fragment_main_share_btn -> if (currentData != null) {
                App.playSound(App.mClickSound)
                // HomeAction answers 9091 with gotoSharePage once storage is granted
                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 9091)
            }
        }
    }

    private fun showSet() {
        if (isSetMenuShown()) return
        App.playSound(App.mMenuSound)
        mSetMenuView = SetMenuView(requireActivity())
        mSetMenuView!!.setRemoveCallback(object : SetMenuView.RemoveCallback {
            override fun remove() {
                mSetMenuView = null
            }
        })
        mSetMenuView!!.setChange(object : SetMenuView.DayNightChange {
            override fun change() {
                bindTitle(currentData)
            }
        })
        mSetMenuView!!.addSelf2View()
    }

    private fun showCalendar() {
        val data = currentData ?: return
        if (isCalendarShown()) return
        mCalendarView = CalendarView(requireActivity())
        mCalendarView!!.setRemoveCallback(object : CalendarView.RemoveCallback {
            override fun remove() {
                mCalendarView = null
            }
        })
        mCalendarView!!.setData(data)
        mCalendarView!!.addSelf2View()
    }

    fun isSetMenuShown(): Boolean = mSetMenuView?.addSelf() == true

    fun hideSet() {
        mSetMenuView?.onBackPressed()
    }

    fun isCalendarShown(): Boolean = mCalendarView?.addSelf() == true

    fun hideCalendar() {
        mCalendarView?.onBackPressed()
    }

    /** A day picked in the calendar: the pager turns to it when it is loaded. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ToEvent) {
        if (event.tag == Constant.CALENDAR_DATE) {
            val position = getDatePosition(event.`object` as String)
            if (position >= 0) {
                mViewPager?.setCurrentItem(position, false)
            }
        }
    }

    /** The tomorrow drawer may take a drag only on the newest day at rest. */
    fun isViewDraggable(): Boolean {
        val count = App.mData?.size ?: 0
        return !(count > 0 && mScrolledPosition == count - 1 && mScrolledOffsetPixels == 0)
    }

    fun hideCoverWithAnimation(callback: InnerFragment.AnimationCallback?) {
        val page = mAdapter?.currentFragment
        if (page == null) callback?.onAnimationFinished() else page.hideCoverWithAnimation(callback)
    }

    fun showCoverWithAnimation(callback: InnerFragment.AnimationCallback?) {
        val page = mAdapter?.currentFragment
        if (page == null) callback?.onAnimationFinished() else page.showCoverWithAnimation(callback)
    }

    /** Shares the day on screen (storage permission 9091 granted). */
    fun gotoSharePage() {
        val data = currentData ?: return
        val bundle = Bundle()
        bundle.putSerializable("main_data", data)
        if (data.type == "1") {
            bundle.putBoolean("use_white_share_icon", true)
        }
        bundle.putString("shareUrl", "")
        ActivityManager.start(activity, ShareAction::class.java, bundle, Constant.SHARE)
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        mScrolledPosition = position
        mScrolledOffsetPixels = positionOffsetPixels
    }

    override fun onPageSelected(position: Int) {
        bindTitle(App.mData?.getOrNull(position))
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onDestroyView() {
        mView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
