/*
 * Splits one large bitmap into equal horizontal strips and serves them as RecyclerView rows,
 * decoding each strip only when its row is bound. The constructor picks a row count from a target
 * of one fifth of the screen height. It then fixes the row height and the matching source strip
 * height. Binding starts a thread that decodes the strip with a BitmapRegionDecoder and posts the
 * bitmap back to the main thread. A view tag drops results that arrive after the row has been
 * reused for another position.
 */
package com.solroro.thepalacemuseumdaily.business.about;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.common.widget.XRWSText;
import com.solroro.thepalacemuseumdaily.from20221129.CommonHelpKt;

import java.io.IOException;
import java.io.InputStream;

public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.ViewHolder> {
    private InputStream mInputStream;
    private BitmapRegionDecoder mDecoder;
    private int mCount;
    private Handler mHandler;
    private int mItemWidth;
    private int mItemHeight;
    private int mBmpItemHeight;
    private static final int BMP_WIDTH = 1242;
    private static final int BMP_HEIGHT = 11787;
    /**
     * Screen pixels per source pixel, e.g. 1080/1242 ≈ 0.87 on a 1080-wide screen.
     */
    private static final float SCALE = AppInfo.SCREEN_WIDTH * 1.0f / BMP_WIDTH;
    /**
     * Height of the whole image once scaled to screen width, about 10249 for a 1080-wide screen.
     */
    private int TOTAL_HEIGHT = (int) (SCALE * BMP_HEIGHT / 1);

    public AboutAdapter(InputStream is) {
        // First used only as a target height for picking the row count, then replaced by the exact
        // equal height.
        mItemHeight = AppInfo.SCREEN_HEIGHT / 5;
        mInputStream = is;

        try {
            //获取bitmapRegionDecoder
            mDecoder = BitmapRegionDecoder.newInstance(mInputStream, false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Example with a 1080x2340 screen: target 468, 10249/468 ≈ 21.9 rounds up to 22 rows, each
        // 10249/22 = 465 pixels tall.
        mCount = (int) Math.ceil(TOTAL_HEIGHT * 1.0f / mItemHeight);
        mItemWidth = AppInfo.SCREEN_WIDTH;
        mItemHeight = TOTAL_HEIGHT / mCount;

        // Matching source strip height in image pixels, 11787/22 = 535 in the same example.
        mBmpItemHeight = BMP_HEIGHT / mCount;
        mHandler = new Handler();
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = new RelativeLayout(parent.getContext());
        return new ViewHolder(view);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Only the first row shows the version text; other rows keep it INVISIBLE so the layout
        // does not change.
        if (position == 0) {
            holder.mVersion.setText("版本号 v 3.4.260728");
            holder.mVersion.setVisibility(View.VISIBLE);
        } else {
            holder.mVersion.setVisibility(View.INVISIBLE);
        }
        //回收
        holder.mImageView.setImageResource(android.R.color.transparent);

        // The position tag lets the callback check that this holder still shows the row it asked
        // to decode.
        holder.mImageView.setTag(position);
        decode(position, new DecodeCallback() {
            @SuppressLint("SuspiciousIndentation")
            @Override
            public void callback(int position, Bitmap bitmap) {
                // A late result for a holder that has since been bound to another position, or a
                // failed decode, is ignored.
                if (position == ((Integer) holder.mImageView.getTag()) && bitmap != null) {
                    ViewGroup.LayoutParams layoutParams = holder.mImageView.getLayoutParams();
                    // Row height follows the decoded strip, e.g. 535 source pixels times 0.87
                    // gives 465.
                    int imageHeight = (int) (bitmap.getHeight() * SCALE);
                    if (layoutParams.height != imageHeight) {
                        layoutParams.height = imageHeight;
                    }
                    holder.mImageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    //开子线程裁剪出图片
    private void decode(int position, DecodeCallback callback) {
        // Each bind starts its own thread, so fast scrolling can have several strips decoding at
        // once.
        new Thread(() -> {
            try {
                Rect rect = new Rect(0, mBmpItemHeight * position, BMP_WIDTH, mBmpItemHeight * (position + 1));

                BitmapFactory.Options options = new BitmapFactory.Options();
                if (SCALE < 1f) {
                    // Subsampling starts only once the image must shrink to half or less: SCALE
                    // 0.87 gives 1 (no subsampling), SCALE 0.4 gives 2.
                    options.inSampleSize = (int) (1.0f / SCALE);
                }
                Bitmap bitmap = mDecoder.decodeRegion(rect, options);
                // Views may only be touched on the main thread, so the bitmap is handed over
                // through the main-thread handler.
                mHandler.post(() -> {
                    if (callback != null) {
                        callback.callback(position, bitmap);
                    }
                });
            } catch (OutOfMemoryError e) {
                // On out-of-memory the callback is not called and the row stays transparent until
                // it is bound again.
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    public interface DecodeCallback {
        void callback(int position, Bitmap bitmap);
    }


    /**
     * Each row is a RelativeLayout holding a full-width image sized to the adapter's row height;
     * the version text is added after the image, so it draws on top.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView mVersion;

        public ViewHolder(View itemView) {
            super(itemView);

            mVersion = new XRWSText(itemView.getContext());
            mVersion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            mVersion.setTextColor(ContextCompat.getColor(App.Companion.getInstance(), R.color.index_color));
            RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textParam.topMargin = DisplayUtil.dip2px(App.Companion.getInstance(), 20) + CommonHelpKt.dip2px(32);
            mVersion.setLayoutParams(textParam);


            mImageView = new ImageView(itemView.getContext());
            mImageView.setLayoutParams(new RelativeLayout.LayoutParams(mItemWidth, mItemHeight));

            RelativeLayout layout = (RelativeLayout) itemView;
            layout.addView(mImageView);
            layout.addView(mVersion);
        }

    }
}
