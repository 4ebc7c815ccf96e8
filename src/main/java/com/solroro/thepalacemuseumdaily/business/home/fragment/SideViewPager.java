/*
 * ViewPager that reports at most one horizontal drag direction per gesture, once the finger is
 * more than criticalValue pixels from where it went down. dispatchTouchEvent records the start X
 * and clears the fired flag on each ACTION_DOWN. onTouchEvent checks MOVE events and calls
 * onRightSide for a leftward drag or onLeftSide for a rightward one. Events always go on to
 * ViewPager, so paging still happens.
 */
package com.solroro.thepalacemuseumdaily.business.home.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 滑动距离超过阈值时回调左右滑动事件的ViewPager
 */
public class SideViewPager extends ViewPager {


    /**
     * Threshold in pixels, compared with the raw x distance from the down point; defaults to 20.
     */
    private int criticalValue = 20;
    private int startX;
    private boolean sideFired;
    private onSideListener mOnSideListener;

    public void setOnSideListener(onSideListener onSideListener) {
        this.mOnSideListener = onSideListener;
    }

    public void setCriticalValue(int criticalValue){
        this.criticalValue = criticalValue;
    }

    public SideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideViewPager(Context context) {
        this(context,null);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Every event passes through dispatchTouchEvent, so the down point is recorded even
            // when onTouchEvent does not receive the ACTION_DOWN.
            startX = (int) ev.getX();
            sideFired = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // The check runs on every MOVE past the threshold, but the callback fires only once
            // per drag.
            if(!sideFired && startX - ev.getX() > criticalValue && mOnSideListener != null){
                sideFired = true;
                // Example: startX 100, current x 75, threshold 20 gives 100 - 75 = 25 > 20, so
                // onRightSide fires.
                mOnSideListener.onRightSide();
            }
            // Rightward drag; because the check above sets sideFired first, only one of the two
            // callbacks can fire per drag.
            if(!sideFired && ev.getX() - startX > criticalValue && mOnSideListener != null){
                sideFired = true;
                mOnSideListener.onLeftSide();
            }

        }

        // Side detection never consumes the event; ViewPager still handles it.
        return super.onTouchEvent(ev);
    }

    public interface onSideListener{
        /**
         * 左侧滑动到边界
         * */
        void onLeftSide();

        /**
         * 右侧滑动到边界
         */
        void onRightSide();
    }
}
