/*
 * A CoordinatorLayout behavior for a RecyclerView that splits vertical nested scrolls and flings
 * from a NestedScrollView between the two views. On touch down it stops any running list scroll.
 * Pre-scroll and pre-fling deltas are passed on at set percentages to each view.
 */
package com.solroro.thepalacemuseumdaily.business.about;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

public class AboutBehavior extends CoordinatorLayout.Behavior<RecyclerView> {

    public AboutBehavior() {
        super();
    }

    public AboutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull RecyclerView child, @NonNull View dependency) {
        return dependency instanceof NestedScrollView; //指定依赖的NestedScrollView
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull RecyclerView child, @NonNull MotionEvent ev) {
        // Stopping the list on touch down lets a new touch stop a running fling before the gesture
        // goes on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            child.stopScroll();
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull RecyclerView child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
        // 确保是垂直方向的滚动
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull RecyclerView child, @NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        // The list moves 80% of dy and the scroll view an extra 20%, e.g. dy 50 gives 40 and 10.
        // consumed is left at zero, so the target still scrolls the full dy itself.
        child.scrollBy(0, (int) (dy * 0.8f));
        if (target instanceof NestedScrollView) {
            ((NestedScrollView) target).scrollBy(0, (int) (dy * 0.2f));
        }
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull RecyclerView child, @NonNull View target, float velocityX, float velocityY) {
        // Velocity 3000 flings the list at 1800 and the scroll view at 2100.
        child.fling((int) velocityX, (int) (velocityY * 0.6f));
        if (target instanceof NestedScrollView) {
            ((NestedScrollView) target).fling((int) (velocityY * 0.7f));
        }
        // Returning true marks the fling as handled, so the target does not start its own fling.
        return true;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull RecyclerView child, @NonNull View target) {
    }
}
