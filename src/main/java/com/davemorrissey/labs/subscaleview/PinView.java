/*
 * Shows a map image and, once it is zoomed to its maximum scale, draws a marker at one point given
 * in source image coordinates: a background bitmap turning about the point and a fixed icon over
 * it. While a point is set and the view is attached, a Handler loop invalidates the view every 50
 * ms so the turning background keeps moving. Single taps go through a GestureDetector, are
 * converted to source coordinates and passed to onTap, which fires the TapCallback only when the
 * tap lands on the drawn marker.
 */
package com.davemorrissey.labs.subscaleview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solroro.thepalacemuseumdaily.R;

@SuppressLint("HandlerLeak")
public class PinView extends SubsamplingScaleImageView {

    /**
     * Marker position in source image pixels, not screen pixels; null means no marker is drawn and
     * the refresh loop is not started.
     */
    private PointF sPin;
    private Bitmap pinBg;
    private Bitmap pin;
    private float mHalfW;
    private float mHalfH;
    private TapCallback mTapCallback;
    /**
     * Time of the first frame that drew the marker; the background's angle is measured from it.
     * Zero means that frame has not happened yet.
     */
    private long lastTime = 0;

    /**
     * Each message redraws the view and queues the next one 50 ms later, so one message keeps a
     * loop of about 20 frames a second going until removeMessages(0) is called.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
            mhandler.sendEmptyMessageDelayed(0, 50);
        }
    };

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attr) {
        super(context, attr);
        initialise();
    }

    /** Taps confirmed as single reach onTap in source coordinates. */
    private final GestureDetector mTapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            PointF sTap = viewToSourceCoord(e.getX(), e.getY());
            if (sTap != null) {
                onTap(sTap);
            }
            return false;
        }
    });

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, but its result is ignored so that the superclass
        // still gets each event for pan and zoom and decides the return value.
        mTapDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * 手动设置地图上固定的一个点
     */
    public void setPin(PointF sPin) {
        this.sPin = sPin;
        initialise();
        invalidate();
        // Any pending message is dropped before a new one is queued so that repeated calls never
        // run two loops at once.
        mhandler.removeMessages(0);
        if (sPin != null) {
            mhandler.sendEmptyMessageDelayed(0, 50);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The loop is stopped on detach, so it is started again here if a marker is set.
        mhandler.removeMessages(0);
        if (sPin != null) {
            mhandler.sendEmptyMessageDelayed(0, 50);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mhandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * Gets source coordinates from the tap detector. Example: with density 2 the half size is 35
     * px; at scale 2 a tap 10 source px from the pin in x is 20 screen px away, under 35, so it
     * counts as a hit.
     */
    public void onTap(PointF doubleTapPin) {
        // Hit box is one marker size centred on the pin, with source distances scaled to screen
        // pixels and compared against the half sizes; only while the pin is drawn.
        if (sPin != null && isReady() && getScale() == getMaxScale()
                && Math.abs(doubleTapPin.x - sPin.x) * getScale() < mHalfW
                && Math.abs(doubleTapPin.y - sPin.y) * getScale() < mHalfH) {
            if (mTapCallback != null)
                mTapCallback.onTap();
        }
    }

    /**
     * 获取地图上的坐标点
     */
    public PointF getPin() {
        return this.sPin;
    }

    /**
     * 加载配置点bitmap
     */
    private void initialise() {
        // Both bitmaps are scaled to a 35 dp square, so with density 3 they are 105 px across and
        // each half size is 52.5 px. setPin calls this again each time it runs.
        float density = getResources().getDisplayMetrics().density;
        pinBg = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_pin_bg);
        pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_pin);
        float w = (density * 35);
        float h = (density * 35);
        mHalfW = w / 2;
        mHalfH = h / 2;
        pinBg = Bitmap.createScaledBitmap(pinBg, (int) w, (int) h, true);
        pin = Bitmap.createScaledBitmap(pin, (int) w, (int) h, true);
    }

    /**
     * 绘制配置点
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The marker is drawn only at exactly maximum scale. If it is not drawn at that scale
        // because no pin or bitmap exists, the redraw loop is stopped.
        if (getScale() == getMaxScale() && isReady()) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            if (sPin != null && pinBg != null && pin != null) {
                if (lastTime == 0) {
                    lastTime = System.currentTimeMillis();
                }
                PointF vPin = sourceToViewCoord(sPin);
                float vX = vPin.x - mHalfW;
                float vY = vPin.y - mHalfH;
                Matrix matrix = new Matrix();
                // Moves the background's centre to the origin, turns it there, then moves the
                // centre onto vPin. It turns 0.1 degrees per ms, so after 1800 ms it is at 180
                // degrees, and one full turn takes 3.6 s.
                matrix.setTranslate(-mHalfW, -mHalfH);
                matrix.postRotate(((System.currentTimeMillis() - lastTime) * 0.1f) % 360);
                matrix.postTranslate(vX + mHalfW, vY + mHalfH);
                canvas.drawBitmap(pinBg, matrix, paint);
                // The icon is not turned: it is drawn with its top left corner at the same box as
                // the background, moved 0.8 px up and left.
                canvas.drawBitmap(pin, vX - 0.8f, vY - 0.8f, paint);
            }else{
                mhandler.removeMessages(0);
            }
        }
    }

    public void setTapCallback(TapCallback callback) {
        this.mTapCallback = callback;
    }

    public interface TapCallback {
        public void onTap();
    }
}
