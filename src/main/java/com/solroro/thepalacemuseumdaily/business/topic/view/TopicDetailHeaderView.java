/*
 * Builds the header of a topic or exhibition detail screen. It is a vertical LinearLayout that
 * inflates a fixed layout, then fills its title, subtitle, note, banner and small logo from either
 * an ExhibitionSimple or a Special. Both bindData overloads set typefaces and text, size the
 * banner to a height based on screen width, and hand both images to the xUtils image loader.
 */
package com.solroro.thepalacemuseumdaily.business.topic.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.model.bean.ExhibitionSimple;
import com.solroro.thepalacemuseumdaily.model.bean.Special;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TopicDetailHeaderView extends LinearLayout {

    public ImageView mImage;
    public ImageView mStateIv;
    public TextView mTitle;
    public TextView mSubTitle;
    public TextView mNote;

    /**
     * Ratio of screen width to 1242, read once when the view is constructed.
     */
    private float SCALE = AppInfo.SCREEN_WIDTH / 1242f;
    /**
     * Banner height in proportion 454:1242 to screen width; at 1080 pixels wide, 1080 × 454 / 1242
     * ≈ 394.8, which truncates to 394.
     */
    private int mImageHeight = (int) (SCALE * 454);

    public TopicDetailHeaderView(Context context) {
        this(context, null);
    }

    public TopicDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the header layout straight into this view and caches the children; bindData
     * dereferences these fields, so init must have run first.
     */
    private void init() {
        setOrientation(VERTICAL);
        int padding = DisplayUtil.dp2px(15);
        setPadding(0, padding, 0, padding);
        LayoutInflater.from(getContext()).inflate(R.layout.view_topic_detail_header, this);
        mImage = findViewById(R.id.view_topic_detail_header_image);
        mStateIv = findViewById(R.id.view_topic_detail_header_state);
        mTitle = findViewById(R.id.view_topic_detail_header_title_tv);
        mSubTitle = findViewById(R.id.view_topic_detail_header_subtitle_tv);
        mNote = findViewById(R.id.view_topic_detail_header_note_tv);
    }

    /**
     * A null argument returns early and leaves every view as it was.
     */
    public void bindData(ExhibitionSimple data) {
        if (data == null) {
            return;
        }
        Typeface typeface1 = TypefaceUtil.TYPEFACE_HYXinRenWenSongW;
        Typeface typeface2 = TypefaceUtil.TYPEFACE_HWXH;
        mTitle.setTypeface(typeface1);
        mSubTitle.setTypeface(typeface1);
        mNote.setTypeface(typeface2);
        mTitle.setText(data.detail_title);
        mSubTitle.setText(data.detail_subtitle);
        // An empty or null note is hidden with GONE so it takes no space; a non-empty one is made
        // visible again before its text is set.
        if (!TextUtils.isEmpty(data.detail_note)) {
            mNote.setVisibility(VISIBLE);
            mNote.setText(data.detail_note);
        } else {
            mNote.setVisibility(GONE);
        }
        // Forces the banner's layout height; the cast requires the image's parent to be a
        // LinearLayout.
        LayoutParams params = (LayoutParams) mImage.getLayoutParams();
        params.height = mImageHeight;
        mImage.setLayoutParams(params);
        // Decodes the banner at screen width minus 30dp by the banner height, with 12dp rounded
        // corners, stretched by FIT_XY to fill that box.
        ImageOptions options1 = new ImageOptions.Builder()
                .setSize(AppInfo.SCREEN_WIDTH - DisplayUtil.dp2px(15) * 2, mImageHeight)
                .setRadius(DisplayUtil.dp2px(12))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFadeIn(true)
                .build();
        x.image().bind(mImage, data.detail_image, options1);
        // Logo size converts the data's width and height by screen density; a width of 40 at
        // density 3 gives 120 pixels.
        ImageOptions options2 = new ImageOptions.Builder()
                .setSize(
                        (int) (AppInfo.SCREEN_DENSITY * data.detail_logo_width),
                        (int) (AppInfo.SCREEN_DENSITY * data.detail_logo_height))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFadeIn(true)
                .build();
        // Only type 2 shows and loads the state logo; other types leave its visibility and image
        // untouched.
        if (data.exhibition_type == 2) {
            mStateIv.setVisibility(VISIBLE);
            x.image().bind(mStateIv, data.getDetailLoogImage(), options2);
        }
    }

    public void bindData(Special data) {
        if (data == null) {
            return;
        }
        Typeface typeface1 = TypefaceUtil.TYPEFACE_HYXinRenWenSongW;
        Typeface typeface2 = TypefaceUtil.TYPEFACE_HWXH;
        mTitle.setTypeface(typeface1);
        mSubTitle.setTypeface(typeface1);
        mNote.setTypeface(typeface2);
        // Reads from the nested data object, which must be non-null once data itself is.
        mTitle.setText(data.data.detailTitle);
        mSubTitle.setText(data.data.detailSubtitle);
        if (!TextUtils.isEmpty(data.data.detailNote)) {
            mNote.setVisibility(VISIBLE);
            mNote.setText(data.data.detailNote);
        } else {
            mNote.setVisibility(GONE);
        }
        LayoutParams params = (LayoutParams) mImage.getLayoutParams();
        params.height = mImageHeight;
        mImage.setLayoutParams(params);
        ImageOptions options1 = new ImageOptions.Builder()
                .setSize(AppInfo.SCREEN_WIDTH - DisplayUtil.dp2px(15) * 2, mImageHeight)
                .setRadius(DisplayUtil.dp2px(12))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFadeIn(true)
                .build();
        x.image().bind(mImage, data.data.detailImage, options1);
        // 修改加载的图片大小
        ImageOptions options2 = new ImageOptions.Builder()
                .setSize(
                        (int) (AppInfo.SCREEN_DENSITY * data.getData().detailLogoWidth),
                        (int) (AppInfo.SCREEN_DENSITY * data.data.detailLogoHeight))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFadeIn(true)
                .build();
        // Unlike the other overload, the logo always loads and its visibility is never set here,
        // so it shows only if already visible.
        x.image().bind(mStateIv, data.getDetailLoogImage(), options2);
    }
}
