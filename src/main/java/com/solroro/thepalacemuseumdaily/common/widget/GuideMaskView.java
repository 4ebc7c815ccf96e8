/*
 * Full-screen dark overlay with a soft circular hole. setCenterAndRadius prepares both a
 * downsampled gradient bitmap and a RadialGradient fallback. onDraw prefers the bitmap, combining
 * it with a dark fill in an offscreen layer. It uses the shader only when no bitmap was loaded,
 * and draws nothing before setCenterAndRadius has been called.
 */
package com.solroro.thepalacemuseumdaily.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.solroro.thepalacemuseumdaily.R;

/**
 * 使用全屏对自定义的view进行覆盖，在其相应的区域中显示，其他区域已暗色为填充.并且伴有高斯边界.
 */
public class GuideMaskView extends android.view.View {

    /**
     * Black at 204 of 255 alpha, about 80% opaque.
     */
    private static final int BACKGROUND_DARK = Color.argb(204, 0, 0, 0);

    private Paint mPaint;
    private RadialGradient mRadialGradient;
    private Bitmap mCircleGradient;
    private Rect mBitmapRect;

    public GuideMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public GuideMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideMaskView(Context context) {
        super(context);
        init();
    }

    /**
     * XOR removes the dark fill wherever the bitmap is opaque and keeps it wherever the bitmap is
     * transparent; partial alpha gives the soft edge.
     */
    private PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCircleGradient == null) {
            // 如果失败了，才用劣质的
            if (mRadialGradient != null) {
                mPaint.setShader(mRadialGradient);
                canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
                mPaint.setShader(null);
            }
        } else {
            // 默认高斯边界
            // 使用bitmap的高斯模式
            canvas.saveLayer(0,  0,  getWidth(),  getHeight(),  null,  Canvas.ALL_SAVE_FLAG);
            // Drawing inside the layer means XOR combines the bitmap only with this dark fill, not
            // with pixels already drawn beneath the view.
            canvas.drawColor(BACKGROUND_DARK);
            // 挖取指定区域
            mPaint.setXfermode(porterDuffXfermode);
            canvas.drawBitmap(mCircleGradient, null, mBitmapRect, mPaint);
            mPaint.setXfermode(null);
            canvas.restore();
        }
    }

    /**
     * Both sources are rebuilt on each call. The fallback colours are evenly spaced, so the shader
     * is clear out to half the radius, fades to BACKGROUND_DARK at the radius, and CLAMP keeps it
     * dark beyond that.
     */
    public void setCenterAndRadius(float centerx, float centery, float radius) {
        loadCircleGradient(centerx, centery, radius);
        // 劣质高斯边界
        mRadialGradient = new RadialGradient(centerx, centery, radius,
                new int[]{0, 0, BACKGROUND_DARK},
                null,
                Shader.TileMode.CLAMP);
    }

    private void loadCircleGradient(float centerx, float centery, float radius) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // The first decode reads only the image size, without allocating pixels, so a sample size
        // can be chosen.
        ops.inJustDecodeBounds = true;
        ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeResource(getResources(), R.drawable.bg_circle_gradient, ops);
        if (ops.outWidth != 0 && ops.outHeight != 0) {
            // Downsamples so that half the image width roughly matches the radius; for example, a
            // 400 px image and radius 50 give 400 * 0.5 / 50 = 4, and the result is never below 1.
            ops.inSampleSize = Math.max((int) (ops.outWidth * 0.5f / (radius)), 1);
            ops.inJustDecodeBounds = false;
            try {
                mCircleGradient = BitmapFactory.decodeResource(getResources(), R.drawable.bg_circle_gradient, ops);
                // The bitmap is stretched to a square of side 2 × radius around the centre, so the
                // sample size affects only quality and memory.
                mBitmapRect = new Rect((int) (centerx - radius),
                        (int) (centery - radius),
                        (int) (centerx + radius),
                        (int) (centery + radius));
            } catch (Throwable e) {
                // Throwable also covers OutOfMemoryError; a null bitmap makes onDraw use the
                // RadialGradient.
                mCircleGradient = null;
                e.printStackTrace();
            }
        }
    }
}
