// Stand-in for MenuDrawer (net.simonvt.menudrawer, the app's fork): the whole window slides aside by a
// horizontal drag and shows a menu behind it at the end edge.
package net.simonvt.menudrawer;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MenuDrawer extends ViewGroup {

    public enum Type {
        BEHIND
    }

    public interface OnInterceptMoveEventListener {
        /** True when v (at x, y in its own coordinates) scrolls by dx itself, so the drawer leaves the drag alone. */
        boolean isViewDraggable(View v, int dx, int x, int y);
    }

    /** The drawer takes the window's whole content, action bar included. */
    public static final int MENU_DRAG_WINDOW = 1;
    public static final int TOUCH_MODE_FULLSCREEN = 2;

    private final FrameLayout mMenuContainer;
    private final FrameLayout mContentContainer;
    private Activity mActivity;
    private View mMenuView;
    private int mMenuSize;
    private int mTouchMode = TOUCH_MODE_FULLSCREEN;
    private boolean mDrawOverlay = true;
    private boolean mDropShadowEnabled = true;
    private boolean mAllowOpenMenu = true;
    private OnInterceptMoveEventListener mOnInterceptMoveEventListener;
    /** How far the content is moved towards the start, 0 (closed) to mMenuSize (open). */
    private int mOffset;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{Color.TRANSPARENT, 0x55000000});

    private MenuDrawer(Activity activity) {
        super(activity);
        mActivity = activity;
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        mMenuContainer = new FrameLayout(activity);
        mContentContainer = new FrameLayout(activity);
        addView(mMenuContainer);
        addView(mContentContainer);
        mMenuSize = (int) (240 * activity.getResources().getDisplayMetrics().density);
    }

    /** Puts a drawer around the activity's window content; dragMode MENU_DRAG_WINDOW is the only mode. */
    public static MenuDrawer attach(Activity activity, Type type, Position position, int dragMode) {
        // Type, position and dragMode are ignored here: the menu always sits at the right edge
        // behind the window content, while the library places the menu by position and picks its
        // drawer by type and drag mode.
        MenuDrawer drawer = new MenuDrawer(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View windowContent = decor.getChildAt(0);
        decor.removeView(windowContent);
        drawer.mContentContainer.addView(windowContent);
        decor.addView(drawer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return drawer;
    }

    public void setContentView(int layoutResId) {
        mActivity.setContentView(layoutResId);
    }

    public void setMenuView(View view) {
        mMenuView = view;
        mMenuContainer.removeAllViews();
        mMenuContainer.addView(view);
    }

    public View getMenuView() {
        return mMenuView;
    }

    public void setMenuSize(int size) {
        mMenuSize = size;
        requestLayout();
    }

    public int getMenuSize() {
        return mMenuSize;
    }

    public void setTouchMode(int mode) {
        mTouchMode = mode;
    }

    public int getTouchMode() {
        return mTouchMode;
    }

    /** Darkens the menu while it is partly closed. */
    public void setDrawOverlay(boolean drawOverlay) {
        mDrawOverlay = drawOverlay;
        invalidate();
    }

    public boolean getDrawOverlay() {
        return mDrawOverlay;
    }

    /** A shadow along the content's moving edge. */
    public void setDropShadowEnabled(boolean enabled) {
        mDropShadowEnabled = enabled;
        invalidate();
    }

    /** The drawer indicator lives in an action bar; the window has none here, so there is nothing to show. */
    public void setDrawerIndicatorEnabled(boolean enabled) {
    }

    public void setIndicatorEnable(boolean enable) {
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /** false: a drag only shows the menu while the finger is down; the content springs back on release. */
    public void setAllowOpenMenu(boolean allow) {
        mAllowOpenMenu = allow;
    }

    public void setOnInterceptMoveEventListener(OnInterceptMoveEventListener listener) {
        mOnInterceptMoveEventListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        mContentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mMenuContainer.measure(MeasureSpec.makeMeasureSpec(Math.min(mMenuSize, width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mMenuContainer.layout(width - mMenuContainer.getMeasuredWidth(), 0, width, height);
        mContentContainer.layout(0, 0, width, height);
        mContentContainer.setTranslationX(-mOffset);
    }

    private void setOffset(int offset) {
        mOffset = Math.max(0, Math.min(mMenuSize, offset));
        mContentContainer.setTranslationX(-mOffset);
        invalidate();
    }

    private void animateTo(int offset) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, offset);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mOffset == 0) {
            return;
        }
        int width = getWidth();
        if (mDrawOverlay) {
            int alpha = (int) (185 * (1f - mOffset / (float) mMenuSize));
            canvas.save();
            canvas.clipRect(width - mOffset, 0, width, getHeight());
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            canvas.restore();
        }
        if (mDropShadowEnabled) {
            int shadowWidth = (int) (6 * getResources().getDisplayMetrics().density);
            mShadow.setBounds(width - mOffset, 0, width - mOffset + shadowWidth, getHeight());
            mShadow.draw(canvas);
        }
    }

    /** Whether a view under (x, y), in v's own coordinates, scrolls by dx itself. */
    private boolean childWantsDrag(View v, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int px = x + v.getScrollX();
            int py = y + v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int left = child.getLeft() + (int) child.getTranslationX();
                int top = child.getTop() + (int) child.getTranslationY();
                if (child.getVisibility() == VISIBLE && px >= left && px < left + child.getWidth()
                        && py >= top && py < top + child.getHeight()
                        && childWantsDrag(child, dx, px - left, py - top)) {
                    return true;
                }
            }
        }
        return v != mContentContainer && mOnInterceptMoveEventListener.isViewDraggable(v, dx, x, y);
    }

    /** A mostly horizontal move past the touch slop that opens (towards the start) or closes the menu. */
    private boolean startsDrag(MotionEvent ev) {
        int dx = (int) (ev.getX() - mDownX);
        int dy = (int) (ev.getY() - mDownY);
        return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && (mOffset > 0 || dx < 0)
                && (mOnInterceptMoveEventListener == null
                || !childWantsDrag(mContentContainer, dx, (int) ev.getX() + mOffset, (int) ev.getY()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any touch mode but TOUCH_MODE_FULLSCREEN turns dragging off entirely here, whereas in
        // the library TOUCH_MODE_BEZEL still lets a drag start near the edge.
        if (mTouchMode != TOUCH_MODE_FULLSCREEN) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                // A touch on the visible menu strip belongs to the drawer.
                return mOffset > 0 && ev.getX() >= getWidth() - mOffset;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    mDragging = true;
                    mLastX = ev.getX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchMode != TOUCH_MODE_FULLSCREEN) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsDrag(ev)) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                if (mDragging) {
                    setOffset(mOffset - (int) (ev.getX() - mLastX));
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Only the offset at release decides here: past half the menu size it opens,
                    // otherwise it closes, always over a fixed 250 ms, whereas the library also
                    // weighs fling velocity.
                    animateTo(mAllowOpenMenu && mOffset > mMenuSize / 2 ? mMenuSize : 0);
                } else if (mOffset > 0) {
                    animateTo(0);
                }
                mDragging = false;
                break;
        }
        return true;
    }
}
