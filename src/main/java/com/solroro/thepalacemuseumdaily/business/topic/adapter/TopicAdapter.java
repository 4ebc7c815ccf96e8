/*
 * Feeds a RecyclerView with exhibition cards, each a background image sized to a fixed 1186:685
 * ratio, an optional logo, a title and a subtitle. The constructor derives the image and row sizes
 * once from the screen width and density. onCreateViewHolder fixes every row to that height and
 * routes clicks to the listener. onBindViewHolder places the logo from per-item dp values and
 * loads both images with xUtils. setList, append and clear replace or extend the backing list and
 * choose which RecyclerView change notification to send.
 */
package com.solroro.thepalacemuseumdaily.business.topic.adapter;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IViewHolder;
import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.interfaces.OnItemClickListener;
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.model.bean.ExhibitionSimple;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TopicAdapter extends RecyclerView.Adapter<IViewHolder> {

    private List<ExhibitionSimple> mExhibition;
    private int mImageHeight;
    private int mImageWidth;
    private int mItemHeight;
    private float mScale;
    private Typeface mTypeface;
    private OnItemClickListener<ExhibitionSimple> mOnItemClickListener;

    public TopicAdapter(Typeface typeface) {
        // Image width is the screen width less 20dp of total margin; at 1080px and density 3 that
        // is 1080 - 60 = 1020.
        mImageWidth = (int) (AppInfo.SCREEN_WIDTH - 20 * AppInfo.SCREEN_DENSITY);
        // Scales the 1186-wide reference to the real width: 1020 / 1186 ≈ 0.86, so the height is
        // (int) (0.86 * 685) = 589.
        mScale = mImageWidth / 1186.0f;
        mImageHeight = (int) (mScale * 685);
        // Each row adds 5dp below the image; continuing the example, 589 + 15 = 604px.
        mItemHeight = (int) (mImageHeight + 5 * AppInfo.SCREEN_DENSITY);
        mExhibition = new ArrayList<>();
        mTypeface = typeface;
    }

    public void setOnItemClickListener(OnItemClickListener<ExhibitionSimple> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * After the clear, append sees a start position of 0, so a reset always ends in
     * notifyDataSetChanged.
     */
    public void setList(List<ExhibitionSimple> exhibition) {
        mExhibition.clear();
        append(exhibition);
    }

    /**
     * Only a non-empty list gaining new items gets a ranged insert; an empty current list or empty
     * input falls back to a full refresh.
     */
    public void append(List<ExhibitionSimple> exhibition) {
        int positionStart = mExhibition.size();
        int itemCount = exhibition.size();
        mExhibition.addAll(exhibition);
        if (positionStart > 0 && itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount);
        } else {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mExhibition.clear();
        notifyDataSetChanged();
    }

    @Override
    public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic, parent, false);
        // Row size is forced to the full screen width and the precomputed height, whatever the
        // parent's size.
        ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(AppInfo.SCREEN_WIDTH, mItemHeight);
        convertView.setLayoutParams(params);
        final ViewHolder holder = new ViewHolder(convertView);
        holder.mTitle.setTypeface(mTypeface);
        holder.mSubTitle.setTypeface(mTypeface);
        convertView.setOnClickListener(v -> {
            // The position is read when the click happens because the holder may have been rebound
            // since creation; a negative position skips the listener.
            final int position = holder.getIAdapterPosition();
            if (null != mOnItemClickListener && position >= 0) {
                mOnItemClickListener.onItemClick(position, mExhibition.get(position), v);
            }
            // Analytics tracking runs on every click, even when no listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(IViewHolder holder, int i) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final ExhibitionSimple info = mExhibition.get(i);
        RelativeLayout.LayoutParams params;
        ImageOptions.Builder builder;
        ImageOptions options;
        // Logo size and margins are item values in dp multiplied by density; a width of 40 at
        // density 3 becomes 120px. The bottom margin copies the top one.
        params = new RelativeLayout.LayoutParams((int) (info.list_logo_width * AppInfo.SCREEN_DENSITY), (int) (info.list_logo_height * AppInfo.SCREEN_DENSITY));
        params.leftMargin = (int) (info.list_logo_left * AppInfo.SCREEN_DENSITY);
        params.topMargin = (int) (info.list_logo_top * AppInfo.SCREEN_DENSITY);
        params.bottomMargin = params.topMargin;
        viewHolder.mLogo.setLayoutParams(params);

        viewHolder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        viewHolder.mTitle.setText(info.list_title);
        viewHolder.mSubTitle.setText(info.list_subtitle);
        // Pads both sides of the title past the logo: a 30px margin + 120px width + 5dp (15px)
        // gives 165px. This runs even when the logo is hidden.
        int padding = params.leftMargin + params.width + DisplayUtil.dp2px(5);
        viewHolder.mTitle.setPadding(padding, 0, padding, 0);

        builder = new ImageOptions.Builder();
        options = builder.setSize(params.width, params.height).setImageScaleType(ScaleType.CENTER_CROP).setFadeIn(true).build();
        // Only exhibition_type 2 shows and loads the logo; every other type collapses it with
        // GONE.
        if (info.exhibition_type == 2) {
            viewHolder.mLogo.setVisibility(View.VISIBLE);
            x.image().bind(viewHolder.mLogo, info.list_logo_image, options);
        } else {
            viewHolder.mLogo.setVisibility(View.GONE);
        }

        builder = new ImageOptions.Builder();
        // Loads the background at the precomputed size with 9dp rounded corners, stretched by
        // FIT_XY, and keeps the placeholder for both loading and failure.
        options = builder.setSize(mImageWidth, mImageHeight)
                .setRadius(DisplayUtil.dp2px(9))
                .setImageScaleType(ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.bg_exihibition)
                .setFailureDrawableId(R.drawable.bg_exihibition)
                .setPlaceholderScaleType(ScaleType.FIT_CENTER)
                .setForceLoadingDrawable(true)
                .setFadeIn(true).build();
        x.image().bind(viewHolder.mBackground, info.list_image, options);
    }

    @Override
    public int getItemCount() {
        return mExhibition.size();
    }

    static class ViewHolder extends IViewHolder {
        public TextView mTitle;
        public TextView mSubTitle;
        public ImageView mBackground;
        public ImageView mLogo;
        public RelativeLayout mBottomContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            mBackground = (ImageView) itemView.findViewById(R.id.item_topic_image_iv);
            mLogo = (ImageView) itemView.findViewById(R.id.item_topic_logo_iv);
            mTitle = (TextView) itemView.findViewById(R.id.item_topic_title_tv);
            mSubTitle = (TextView) itemView.findViewById(R.id.item_topic_subtitle_tv);
            mBottomContainer = (RelativeLayout) itemView.findViewById(R.id.item_topic_bottom_rl);
        }
    }
}
