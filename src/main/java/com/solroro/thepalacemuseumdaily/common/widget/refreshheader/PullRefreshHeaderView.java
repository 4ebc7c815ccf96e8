/*
 * Header view for a pull-to-refresh list that hands all of its drawing to an IAnimDrawable. The
 * RefreshTrigger callbacks map onto the drawable: onMove to pull, onRefresh to prepare and start,
 * and onReset to stop. Until setAnimDrawable is called, every callback and onDraw does nothing.
 */
package com.solroro.thepalacemuseumdaily.common.widget.refreshheader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.aspsine.irecyclerview.RefreshTrigger;

/**
 * Refresh header of the lists: draws its frame drawable, whose pull frames follow the drag and whose
 * animation runs while the list refreshes.
 */
public class PullRefreshHeaderView extends View implements RefreshTrigger {
    private IAnimDrawable mAnimDrawable;

    public PullRefreshHeaderView(Context context) {
        this(context, null);
    }

    public PullRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimDrawable(IAnimDrawable animDrawable) {
        mAnimDrawable = animDrawable;
        // Setting this view as the callback, together with verifyDrawable, lets the drawable's
        // invalidations and scheduled frames redraw this view.
        animDrawable.setCallback(this);
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mAnimDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimDrawable != null) {
            mAnimDrawable.setBounds(0, 0, getWidth(), getHeight());
            mAnimDrawable.draw(canvas);
        }
    }

    @Override
    public void onMove(int offset, int headerHeight) {
        if (mAnimDrawable != null && headerHeight > 0) {
            // The pull fraction is the offset over the header height: 60 of 120 px gives 0.5.
            // Nothing here caps it at 1, and a zero height is skipped so there is no division by
            // zero.
            mAnimDrawable.pull(offset * 1f / headerHeight);
        }
    }

    @Override
    public void onRefresh() {
        if (mAnimDrawable != null) {
            mAnimDrawable.prepare();
            mAnimDrawable.start();
        }
    }

    @Override
    public void onReset() {
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
        }
    }
}
