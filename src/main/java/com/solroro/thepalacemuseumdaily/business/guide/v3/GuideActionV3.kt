package com.solroro.thepalacemuseumdaily.business.guide.v3

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evlalor.common.manager.SharePreferenceManager
import com.nineoldandroids.animation.ValueAnimator
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.business.guide.fragment.BaseGuideFrag
import com.solroro.thepalacemuseumdaily.business.guide.fragment.GuideFragment1
import com.solroro.thepalacemuseumdaily.business.guide.fragment.GuideFragment2
import com.solroro.thepalacemuseumdaily.business.guide.fragment.GuideFragment3
import com.solroro.thepalacemuseumdaily.business.guide.fragment.GuideFragment4
import com.solroro.thepalacemuseumdaily.business.guide.fragment.GuideFragment5
import com.vector.update_app.utils.AppUpdateUtils

/**
 * 引导页：首次启动（或新版本首次启动）时由LaunchAction打开，五个引导页左右滑动，最后一页的开始按钮进入首页。
 * Each page gets the pager's scroll offset and starts its entrance animation when it is selected;
 * while an animation runs the pager takes no drags.
 */
class GuideActionV3 : BaseUmengAction(), ViewPager.OnPageChangeListener, BaseGuideFrag.AnimatorUpdateListener {

    private val mPages = arrayOf<BaseGuideFrag>(GuideFragment1(), GuideFragment2(), GuideFragment3(), GuideFragment4(), GuideFragment5())
    private var mViewPager: ViewPager? = null
    private var mAnimating = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_guide)
        // LaunchAction opens the guide while this flag differs from the installed version code
        SharePreferenceManager.put("guide_version", AppUpdateUtils.getVersionCode(this))
        SharePreferenceManager.commit()

        mPages.forEach { it.setAnimUpdateListener(this) }
        mViewPager = findViewById(R.id.layout_guide_pager)
        mViewPager!!.offscreenPageLimit = mPages.size
        mViewPager!!.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = mPages.size
            override fun getItem(position: Int): Fragment = mPages[position]
        }
        mViewPager!!.addOnPageChangeListener(this)
        mViewPager!!.setOnTouchListener { _, _ -> mAnimating }
        // the first page plays its entrance once it is laid out
        mViewPager!!.post { mPages[0].startAnimation() }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (mPages[position].view != null) {
            mPages[position].onScrollChangedOffsetPixels(positionOffsetPixels)
        }
    }

    override fun onPageSelected(position: Int) {
        // pages left behind are reset, so their entrance plays again when they come back
        val page1 = mPages[0] as GuideFragment1
        if (position != 0) page1.hideBlackBg()
        if (position != 3) (mPages[3] as GuideFragment4).hideMonthImage()
        if (position != 4) (mPages[4] as GuideFragment5).hideImageView()
        if (position != 0 || !page1.isBlackBgVisiable) {
            mPages[position].startAnimation()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
    }

    override fun onAnimationStart() {
        mAnimating = true
    }

    override fun onAnimationEnd() {
        mAnimating = false
    }
}
