/*
 * Draws a filled circle, then erases it with a second circle shifted left inside an offscreen
 * layer, so the visible crescent grows as the percent rises. Geometry is read lazily on the first
 * draw and uses the width for both axes. Each draw moves the eraser's x one step toward its target
 * and reposts an invalidate every 16 ms until it arrives. setPercentWithAnimation therefore slides
 * the eraser, while setPercent jumps it.
 */
package com.solroro.thepalacemuseumdaily.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class EclipseProgress extends View {

	private float mPercent = 0;
	private int mProgressWidth, mCenterX, mCenterY;
	private Paint mPaint;
	private float mRadius, mDeltaX, mTempX;

	private int mFrontColor = 0xFFD5A368;

	private boolean mInit = false;

	public EclipseProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setColor(mFrontColor);
		mPaint.setAntiAlias(true);
	}

	private void init(){
		mInit = true;
		mProgressWidth = getWidth();
		// The radius is one pixel under half the width so the anti-aliased edge stays inside the
		// view; the eraser uses radius + 1 so it covers that edge.
		mRadius = mProgressWidth / 2 - 1;
		mTempX = mCenterX = mProgressWidth / 2;
		mCenterY = mProgressWidth / 2;

		// Step per frame is 4% of the width but at least 2 px; for example, a width of 100 gives 4
		// px and a width of 30 gives 2 px.
		mDeltaX = Math.max(mProgressWidth * 0.04f, 2);
	}

	//用于外界设置的，有动画效果
	public void setPercentWithAnimation(float p){
		if (p > 1.0f || p < 0.0f)
			return;

		this.mPercent = p;
		invalidate();
	}

	public void setPercent(float p){
		if (p > 1.0f || p < 0.0f)
			return;

		this.mPercent = p;
		// Jumps the eraser straight to its target so compute sees no distance and schedules
		// nothing; before the first draw, init later resets mTempX to the centre, so the change
		// still animates.
		this.mTempX = mCenterX - mPercent * mProgressWidth;
		invalidate();
	}

	public float getPercent(){
		return this.mPercent;
	}

	private void compute(){
		removeCallbacks(mInvalidRunnable);
		// Percent 0 puts the eraser right over the circle and hides it; percent 1 moves it one
		// full width left. For example, width 100 and percent 0.5 give 50 - 50 = 0.
		float targetX = mCenterX - mPercent * mProgressWidth;
		float temp = mTempX - targetX;

		if (temp == 0) {
			mTempX = targetX;
		}
		else{
			// Snapping when the eraser is within one step keeps it from overshooting and bouncing
			// around the target.
			if (Math.abs(temp) <= mDeltaX) {
				mTempX = targetX;
			}
			else if (temp > 0) {
				mTempX -= mDeltaX;
				postDelayed(mInvalidRunnable, 16);
			}
			else if (temp < 0) {
				mTempX += mDeltaX;
				postDelayed(mInvalidRunnable, 16);
			}
		}
	}

	private Runnable mInvalidRunnable = new Runnable() {
		@Override
		public void run() {
			removeCallbacks(mInvalidRunnable);
			invalidate();
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mInit)
			init();

		compute();

		// The offscreen layer makes CLEAR erase only the circle just drawn, not the pixels beneath
		// the view.
		canvas.saveLayer(0,  0,  mProgressWidth,  mProgressWidth,  null,  Canvas.ALL_SAVE_FLAG);

		canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawCircle(mTempX, mCenterY, mRadius + 1, mPaint);
		mPaint.setXfermode(null);

		canvas.restore();

		super.onDraw(canvas);
		// At percent 1 the target is -width/2, which is past -mRadius, so finishing the slide
		// resets to 0 and the circle is hidden again at once.
		if (mTempX <= -mRadius) {
			setPercent(0);
		}
	}
}
