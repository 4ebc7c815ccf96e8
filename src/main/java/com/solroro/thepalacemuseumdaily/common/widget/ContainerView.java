/*
 * RelativeLayout that can take touch events away from its children. While touch is disabled it
 * intercepts every event. While enabled, it intercepts any event that the optional gesture
 * detector consumes, and otherwise defers to the default rule.
 */
package com.solroro.thepalacemuseumdaily.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.view.GestureDetectorCompat;

public class ContainerView extends RelativeLayout {

	private GestureDetectorCompat mDetector;
	private boolean mTouchEnable = true;

	public ContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContainerView(Context context) {
		this(context, null);
	}

	/**
	 * Replaces any earlier detector; until this is called, interception uses RelativeLayout's
	 * default behaviour.
	 */
	public void setGestureListener(GestureDetector.SimpleOnGestureListener listener){
		mDetector = new GestureDetectorCompat(getContext(), listener);
	}

	public void setTouchEnable(boolean b) {
		mTouchEnable = b;
	}

	public boolean isTouchEnable(){
		return mTouchEnable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(mTouchEnable){
			if (mDetector != null && mDetector.onTouchEvent(ev)) {
				return true;
			}
			return super.onInterceptTouchEvent(ev);
		}
		// Returning true sends the rest of the gesture to this view's own onTouchEvent, so
		// children get nothing while touch is disabled.
		return true;
	}
}
