/*
 * Shows the last guide page. Its views start hidden and are positioned from the screen size and
 * the start button's scale once the first layout pass finishes. startAnimation fades and scales in
 * the title, subtitle and start button over 400 ms, waits 100 ms, then grows the smoke view for
 * another 400 ms. mAnimatorUpdateListener hears the start, and hears the end after the smoke
 * finishes or any set is cancelled. Tapping the start button plays a click sound, opens HomeAction
 * and finishes the host activity.
 */
package com.solroro.thepalacemuseumdaily.business.guide.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.evlalor.common.manager.ActivityManager;
import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.business.guide.GuideStartView;
import com.solroro.thepalacemuseumdaily.business.home.HomeAction;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/***
 * 第5个引导页
 */
public class GuideFragment5 extends BaseGuideFrag {

	/**
	 * Target smoke width is 1017/1242 of the screen width; for example, a 1080 px screen gives
	 * about 884.3 px.
	 */
	private float mSmokeWidth = AppInfo.SCREEN_WIDTH * 1017 / 1242.0F;

	private View mView;
	private View mTitleView, mSubTitleView, mSmokeView;
	private GuideStartView mGuideStartView;
	/**
	 * Stays 0 until the first layout pass sets it from mSmokeWidth and the smoke view's measured
	 * width.
	 */
	private float mSmokeSCale;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guide5, null);
		init();
		return mView;
	}

	private void init() {

		mTitleView = mView.findViewById(R.id.fragment_guide5_title);
		mSubTitleView = mView.findViewById(R.id.fragment_guide5_subtitle);
		mSmokeView = mView.findViewById(R.id.fragment_guide5_smoke);

		mGuideStartView = (GuideStartView) mView.findViewById(R.id.fragment_guide5_start);
		mGuideStartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.playSound(App.mClickSound);
				ActivityManager.start(getActivity(), HomeAction.class);
				getActivity().finish();
			}
		});
		// All views start fully transparent so startAnimation can fade them in from 0; this also
		// stops the start button's loop animation.
		hideImageView();
		// 第一次布局完成后定位各个视图
		mView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						// Centres the title around mid-screen, raised by half the subtitle height
						// plus 3/5 of its own height. With a 1920 px screen, a 100 px subtitle and
						// a 200 px title: 960 - 50 - 120 = 790.
						mTitleView.setY(AppInfo.SCREEN_HEIGHT / 2
								- mSubTitleView.getMeasuredHeight() / 2
								- mTitleView.getMeasuredHeight() * 3 / 5);

						// Left padding of 1.5 times the measured width pushes the subtitle's
						// content to the right.
						mSubTitleView.setPadding(mSubTitleView.getMeasuredWidth() * 3 / 2, 0, 0, 0);

						// 按比例设置开始按钮尺寸
						RelativeLayout.LayoutParams screenParams = (RelativeLayout.LayoutParams) mGuideStartView.getLayoutParams();
						// A 472 x 458 base size multiplied by the button's own scale factor, so
						// the button keeps its proportions on any screen.
						screenParams.width = (int) (mGuideStartView.getScale() * 472.0F);
						screenParams.height = (int) (mGuideStartView.getScale() * 458.0F);
						mGuideStartView.setLayoutParams(screenParams);

						// Ratio that takes the smoke from its measured width to the target width;
						// for example, 884.3 / 442 gives about 2.0.
						mSmokeSCale = mSmokeWidth / mSmokeView.getMeasuredWidth();
						// Bottom-edge pivot makes scaling grow the smoke upward from its base.
						mSmokeView.setPivotY(mSmokeView.getMeasuredHeight());
						// Places the smoke's bottom 20 scaled px below the start button's top, so
						// the two overlap.
						mSmokeView.setY(mGuideStartView.getTop() - mSmokeView.getMeasuredHeight() + 20 * mGuideStartView.getScale());

						// Removing the listener after its first run keeps positioning one-shot;
						// API 16 added the new method name, hence the version check.
						if (Build.VERSION.SDK_INT >= 16) {
							mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

					}
				});
	}

	/**
	 * The null checks let this run before init or after onDestroy has cleared the fields.
	 */
	public void hideImageView() {
		if (mTitleView != null && mTitleView.getAlpha() != 0) {
			mTitleView.setAlpha(0F);
		}

		if (mSubTitleView != null && mSubTitleView.getAlpha() != 0) {
			mSubTitleView.setAlpha(0F);
		}

		if (mSmokeView != null && mSmokeView.getAlpha() != 0) {
			mSmokeView.setAlpha(0F);
		}

		if (mGuideStartView != null) {
			mGuideStartView.setAlpha(0F);
			mGuideStartView.stopLoopAnimation();
		}
	}

	/**
	 * This page has no scroll-linked effect.
	 */
	@Override
	public void onScrollChangedOffsetPixels(int offset) {
	}

	@Override
	public void startAnimation() {
		// 回调通知动画开始
		if (mAnimatorUpdateListener != null) {
			mAnimatorUpdateListener.onAnimationStart();
		}
		// Built first and final so the first set's end listener can start it after the delay.
		final AnimatorSet smokeAnimatorSet = new AnimatorSet();
		// Three alpha values are spaced evenly, so the smoke is fully opaque at 200 ms and holds
		// while the scaling continues.
		smokeAnimatorSet.playTogether(
				ObjectAnimator.ofFloat(mSmokeView, "alpha", 0F, 1F, 1F),
				ObjectAnimator.ofFloat(mSmokeView, "scaleX", 1F, mSmokeSCale),
				ObjectAnimator.ofFloat(mSmokeView, "scaleY", 1F, mSmokeSCale));
		smokeAnimatorSet.setDuration(400);
		smokeAnimatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 回调通知释放
				if (mAnimatorUpdateListener != null) {
					// The end is reported here rather than when the first set ends, so the
					// callback spans the whole sequence.
					mAnimatorUpdateListener.onAnimationEnd();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// 回调通知释放
				if (mAnimatorUpdateListener != null) {
					mAnimatorUpdateListener.onAnimationEnd();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});


		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(mGuideStartView, "alpha", 0F, 1F),
				ObjectAnimator.ofFloat(mTitleView, "alpha", 0F, 1F),
				ObjectAnimator.ofFloat(mSubTitleView, "alpha", 0F, 1F),
				ObjectAnimator.ofFloat(mTitleView, "scaleX", 0.6F, 1F),
				ObjectAnimator.ofFloat(mSubTitleView, "scaleX", 0.6F, 1F),
				ObjectAnimator.ofFloat(mTitleView, "scaleY", 0.6F, 1F),
				ObjectAnimator.ofFloat(mSubTitleView, "scaleY", 0.6F, 1F));
		animatorSet.setDuration(400);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// After onDestroy there is no view to post to, so the end is reported directly.
				if (mSmokeView == null) {
					if (mAnimatorUpdateListener != null) {
						mAnimatorUpdateListener.onAnimationEnd();
					}
					return;
				}
				// Leaves a 100 ms gap between the fade-in and the smoke.
				mSmokeView.postDelayed(new Runnable() {
					@Override
					public void run() {
						smokeAnimatorSet.start();
					}
				}, 100);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// 回调通知释放
				if (mAnimatorUpdateListener != null) {
					mAnimatorUpdateListener.onAnimationEnd();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animatorSet.start();
		// Runs alongside the fade; hideImageView stops it.
		mGuideStartView.startLoopAnimation();
	}

	@Override
	public void onDestroy() {
		// Clears the view references; callbacks still pending check them for null.
		mView = null;
		mTitleView = null;
		mSubTitleView = null;
		mSmokeView = null;
		mGuideStartView = null;
		super.onDestroy();
	}
}
