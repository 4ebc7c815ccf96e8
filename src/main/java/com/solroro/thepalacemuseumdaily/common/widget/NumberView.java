/*
 * Draws a day number or a solar-term glyph as a cut-out in a theme-tinted backdrop, with a golden
 * image laid on top. setDate loads a black and a golden image pair from raw resources and clears
 * the cached gradient and rectangle, which onDraw rebuilds from the current view size. The black
 * image is drawn with XOR inside a separate layer so its opaque pixels erase the backdrop, then
 * the golden image is drawn normally into the same rectangle. The view hears theme change events
 * from EventBus only while attached, and reloads through setDate so the new theme colors are used.
 */
package com.solroro.thepalacemuseumdaily.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.common.utils.DateColorUtil;
import com.solroro.thepalacemuseumdaily.common.utils.SolarTerms;
import com.solroro.thepalacemuseumdaily.common.utils.ThemeController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 日期展示控件
 */
public class NumberView extends View {
    private static final int BACKGROUND_WHITE = Color.argb(0x82, 0xff, 0xff, 0xff);
    private static final int BACKGROUND_DARK = Color.argb(0xd8, 0, 0, 0);
    /**
     * Scales image pixels by screen width against a 1242-pixel reference; on a screen 1242 pixels
     * wide the images draw at their natural size.
     */
    private final static float SCALE = (float) AppInfo.SCREEN_WIDTH / (float) 1242;
    private final static float SCALE1 = 1f;
    private Paint mPanit;
    private String mDate;
    /**
     * Empty selects number mode; non-empty selects solar-term mode and a smaller drawing scale.
     */
    private String solarTermName = "";
    /**
     * Both images share one drawing rectangle, sized from this black image only.
     */
    private Bitmap mBlackNumberBitmap;
    private Bitmap mGoldenNumberBitmap;
    private Rect mBitmapRect;
    private int mDateColor = 0;
    private LinearGradient mLinearGradient;
    private PaintFlagsDrawFilter drawFilter;
    private PorterDuffXfermode porterDuffXfermode;

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        mPanit = new TextPaint();
        mPanit.setAntiAlias(true);
    }

    public NumberView(Context context) {
        this(context, null);
    }

    /**
     * Number mode: the day is the text after the last '-', or the whole string if it has none, and
     * it must parse as an integer; e.g. a string ending in "-07" loads the images for 7.
     */
    public void setDate(String date) {
        this.solarTermName = "";
        this.mDate = date;
        mLinearGradient = null;
        mDateColor = DateColorUtil.getDateColor(date);
        if (date != null && !date.isEmpty()) {
            String day = date.substring(date.lastIndexOf('-') + 1);
            setNumber(Integer.parseInt(day));
        }
        invalidate();
    }

    /**
     * Solar-term mode: solarTermName must not be null, because it is checked with isEmpty here and
     * again in onDraw.
     */
    public void setDate(String date, String solarTermName) {
        this.solarTermName = solarTermName;
        this.mDate = date;
        mLinearGradient = null;
        mDateColor = DateColorUtil.getDateColor(date);
        if (date != null && !date.isEmpty()) {
            setSolarTerms(solarTermName);
        }
        invalidate();
    }

    private void setNumber(int number) {
        // Zero or negative values keep the previous images.
        if (number <= 0) return;

        loadBlackNumberBitmap(number);
        loadGoldenNumberBitmap(number);
        mBitmapRect = null;
    }

    private void setSolarTerms(String solarTermName) {
        if (solarTermName.isEmpty()) return;

        loadBlackSolarTermsBitmap(solarTermName);
        loadGoldenSolarTermsBitmap(solarTermName);
        mBitmapRect = null;
    }

    private void loadBlackNumberBitmap(int number) {
        if (mBlackNumberBitmap != null && !mBlackNumberBitmap.isRecycled()) {
            // The old bitmap is released before it is replaced, since only this field refers to
            // it.
            mBlackNumberBitmap.recycle();
        }
        mBlackNumberBitmap = loadRawImage("number_black_" + number);
    }

    private void loadGoldenNumberBitmap(int number) {
        if (mGoldenNumberBitmap != null && !mGoldenNumberBitmap.isRecycled()) {
            mGoldenNumberBitmap.recycle();
        }
        mGoldenNumberBitmap = loadRawImage("number_golden_" + number);
    }

    private void loadBlackSolarTermsBitmap(String solarTermName) {
        String rawName = SolarTerms.getSolarTermsRawName(solarTermName);
        // An unknown term name leaves the current images in place.
        if (rawName == null) return;

        if (mBlackNumberBitmap != null && !mBlackNumberBitmap.isRecycled()) {
            mBlackNumberBitmap.recycle();
        }
        mBlackNumberBitmap = loadRawImage(rawName + "_black");
    }

    private void loadGoldenSolarTermsBitmap(String solarTermName) {
        String rawName = SolarTerms.getSolarTermsRawName(solarTermName);
        if (rawName == null) return;

        if (mGoldenNumberBitmap != null && !mGoldenNumberBitmap.isRecycled()) {
            mGoldenNumberBitmap.recycle();
        }
        mGoldenNumberBitmap = loadRawImage(rawName + "_gold");
    }

    private Bitmap loadRawImage(String name) {
        int resId = getResources().getIdentifier(name, "raw", getContext().getPackageName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // No density scaling is applied, so the drawn size depends only on the file's pixels,
        // SCALE and the solar-term factor.
        options.inScaled = false;
        return BitmapFactory.decodeResource(getResources(), resId, options);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBlackNumberBitmap == null || mBlackNumberBitmap.isRecycled()) return;

        // The rectangle is computed on the first draw after new images, because it needs the
        // laid-out size. E.g. with SCALE 1, a 400x300 image in a 1000x600 view gives half sizes
        // 200 and 150 and a center of (500, 300). The upward shift is 300*0.2 = 60, so the
        // rectangle is (300, 90, 700, 390).
        if (mBitmapRect == null) {
            float extraScale = solarTermName.isEmpty() ? SCALE1 : 0.85f;
            int halfWidth = (int) ((float) mBlackNumberBitmap.getWidth() * SCALE * extraScale) / 2;
            int halfHeight = (int) ((float) mBlackNumberBitmap.getHeight() * SCALE * extraScale) / 2;
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            mBitmapRect = new Rect(centerX - halfWidth,
                    (int) (centerY - halfHeight - centerY * 0.2f),
                    centerX + halfWidth,
                    (int) (centerY + halfHeight - centerY * 0.2f));
        }

        // A separate layer keeps the XOR erase inside this view's own drawing instead of cutting
        // through what is already on the canvas below.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.ALL_SAVE_FLAG);
        canvas.setDrawFilter(drawFilter);
        canvas.drawColor(ThemeController.get().getTheme() == ThemeController.Theme.WHITE ?
                BACKGROUND_WHITE : BACKGROUND_DARK);
        drawGradientBackground(canvas);
        // XOR clears pixels where both the image and the backdrop are opaque, which cuts the
        // glyph's shape out of the backdrop.
        mPanit.setXfermode(porterDuffXfermode);
        canvas.drawBitmap(mBlackNumberBitmap, null, mBitmapRect, mPanit);
        mPanit.setXfermode(null);
        // Normal blending then lays the golden image over the same area.
        canvas.drawBitmap(mGoldenNumberBitmap, null, mBitmapRect, mPanit);
        // Restoring composites the finished layer onto the canvas.
        canvas.restore();
    }

    private void drawGradientBackground(Canvas canvas) {
        // Built once per date or theme from the height at that moment, running top to bottom with
        // the center color at 60 percent.
        if (mLinearGradient == null) {
            int startColor = 0;
            int centerColor = 0;
            int endColor = 0;

            // The white theme fades from the date color through translucent white to white; the
            // dark theme runs from transparent to black, leaving the upper part clear.
            if (ThemeController.get().getTheme() == ThemeController.Theme.WHITE) {
                startColor = mDateColor;
                centerColor = 0xccffffff;
                endColor = Color.WHITE;
            } else {
                endColor = Color.BLACK;
                centerColor = Color.TRANSPARENT;
            }
            mLinearGradient = new LinearGradient(0, 0, 0, getHeight(), new int[]{startColor,
                    centerColor,
                    endColor}, new float[]{0, 0.6f, 1}, Shader.TileMode.CLAMP);
        }
        mPanit.setShader(mLinearGradient);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPanit);
        mPanit.setShader(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeController.ThemeChangedEvent event) {
        // Running setDate again drops the cached gradient and rectangle, so both are rebuilt with
        // the new theme's colors.
        if (solarTermName.isEmpty()) {
            setDate(mDate);
        } else {
            setDate(mDate, solarTermName);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment, so a detached view receives no events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
