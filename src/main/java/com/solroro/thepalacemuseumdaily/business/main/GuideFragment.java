/*
 * Shows one full-screen guide image whose drawable id is handed in through setResource before the
 * view is built. onCreateView inflates the layout once and then calls initView, which reads only
 * the image bounds, picks a power-down sample size from the ratio of image to screen size, decodes
 * the bitmap and puts it into the layout's ImageView. On later calls the cached view is detached
 * from its old parent and returned again.
 */
package com.solroro.thepalacemuseumdaily.business.main;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.activity.BaseFragment;

/**
 * 引导页面
 */
public class GuideFragment extends BaseFragment {
    /**
     * Inflated once and then reused, so the bitmap is decoded only on first creation.
     */
    private View mView;
    /**
     * Must be set before onCreateView, since initView reads it then.
     */
    private int mResource;//drawable图片资源

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaching is needed because a view that still has a parent cannot be added to a new
        // container.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        }
        mView = inflater.inflate(R.layout.layout_guide_fragment, null);
        initView();
        return mView;
    }

    @SuppressLint("NewApi")
    private void initView() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不去真的解析图片，只是获取图片的头部信息，包含宽高等；
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;//设置图片解码格式
        BitmapFactory.decodeResource(getResources(), mResource, options);
        // Zero bounds mean the header could not be read, so nothing is decoded and the image stays
        // empty.
        if (options.outWidth == 0 || options.outHeight == 0) {
            return;
        }
        float scaleWidth = options.outWidth * 1.0f / App.screenWidth;
        float scaleHeight = options.outHeight * 1.0f / App.screenHeight;
        float scale = scaleWidth;//缩放比
        // The larger ratio wins so both sides fit, e.g. a 2160x3840 image on a 1080x1920 screen
        // gives 2.0 and 2.0, so the sample size is 2.
        if (scaleWidth < scaleHeight) {
            scale = scaleHeight;
        }
        // The cast truncates, so a ratio of 1.9 gives 1 and the image is decoded at full size.
        options.inSampleSize = (int) scale;
        options.inJustDecodeBounds = false;// 设置成了false,再读就不是null
        Bitmap bitmap = null;
        // Any decode failure, including running out of memory, leaves bitmap null and the view
        // unset.
        try {
            bitmap = BitmapFactory.decodeResource(getResources(), mResource, options);
        } catch (OutOfMemoryError er) {
            er.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            ImageView imageView = (ImageView) mView.findViewById(R.id.layout_guide_fragment_image);
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setResource(int resource) {
        mResource = resource;
    }
}
