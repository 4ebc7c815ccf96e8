/*
 * Stacks a spinning background image under a pin image and keeps the pair at bounds given by
 * setPosition. While show is true and the view is shown, mhandler message 0 repeats every 16 ms
 * and calls layout(l, t, r, b) each time, so later layout passes cannot move the view. Once show
 * turns false, the next tick sets the view GONE; that cancels the pending tick, stops the spin and
 * ends the loop. Attaching to a window restarts the loop when show is set, and detaching cancels
 * it.
 */
package com.solroro.thepalacemuseumdaily.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solroro.thepalacemuseumdaily.R;

public class PinView extends RelativeLayout {
	private ImageView bg;
	/**
	 * Target bounds in the parent's coordinates, applied with layout() on every tick.
	 */
	int l, t, r, b;
	boolean show = false;

	public PinView(Context context) {
		super(context);
		initView();
	}

	public PinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public PinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setGravity(Gravity.CENTER);
		android.widget.RelativeLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bg = new ImageView(getContext());
		bg.setBackgroundResource(R.drawable.ico_pin_bg);
		bg.setLayoutParams(lp);
		addView(bg);

		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundResource(R.drawable.ico_pin);
		imageView.setLayoutParams(lp);
		addView(imageView);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			Animation operatingAnim = AnimationUtils.loadAnimation(
					getContext(), R.anim.pin);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			bg.startAnimation(operatingAnim);

			// Removing first keeps only one tick pending, so repeated visibility changes cannot
			// start parallel loops.
			mhandler.removeMessages(0);
			mhandler.sendEmptyMessageDelayed(0, 16);
		} else {
			bg.clearAnimation();

			mhandler.removeMessages(0);
		}
	}

	public void setPosition(int l, int t, int r, int b, boolean show) {
		this.l = l;
		this.t = t;
		this.r = r;
		this.b = b;

		// Only a change from false to true starts the loop, because while show stays true a tick
		// is already pending.
		if (!this.show && show) {
			this.show = show;
			mhandler.sendEmptyMessage(0);
		}
		this.show = show;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (show) {
			mhandler.removeMessages(0);
			mhandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mhandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			// A false show hides the view only if it is currently shown. If it is already hidden,
			// nothing is re-sent and the loop stops.
			if (!show && PinView.this.isShown()) {
				PinView.this.setVisibility(View.GONE);
			} else if(show) {
				// Setting VISIBLE schedules the next tick itself, so the 16 ms re-send is needed
				// only when the view is already shown.
				if (!PinView.this.isShown())
					PinView.this.setVisibility(View.VISIBLE);
				else
					mhandler.sendEmptyMessageDelayed(0, 16);

				PinView.this.layout(l, t, r, b);
			}
		};
	};
}
