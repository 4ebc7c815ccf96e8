/*
 * Shows a tall artwork image as a vertical list of strips, with a layer of decorative views that
 * scrolls faster than the list. The activity opens a raw image resource and hands the stream to
 * AboutAdapter, which cuts the image into equal-height rows. Each list scroll recomputes the total
 * scroll distance from the first visible row and scrolls the float container to 1.2 times that
 * value. The stream stays open while the activity lives and is closed in onDestroy.
 */
package com.solroro.thepalacemuseumdaily.business.about;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.telnotec.utils.cmhlibrary.CommonHeplerKt;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class AboutAction extends BaseUmengAction {
    private RecyclerView mRecyclerView;
    private AboutAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Kept as a field because the adapter's region decoder reads from it, so it can only be closed
     * once the screen is destroyed.
     */
    private InputStream mInputStream;
    /**
     * Parallax multiplier: the float layer moves 1.2 pixels for every list pixel, so its content
     * is laid out 1.2 times taller than the image.
     */
    private static final float FACTOR = 1.2f;

    private RelativeLayout mFloatContainer;
    /**
     * Set by onNotchCreate; the notch view is shown only if this is already true when initView
     * runs during onCreate.
     */
    private boolean isNotchCreate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);
        initView();
    }

    @Override
    public void onNotchCreate(Activity activity) {
        super.onNotchCreate(activity);
        isNotchCreate = true;
    }

    private void initView() {
        // Plays the back sound, closes the screen and then reports the click to analytics; the
        // back button below does the same.
        findViewById(R.id.layout_about_close).setOnClickListener(v -> {
            App.playSound(App.mBackSound);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        initFloatView();

        mFloatContainer = findViewById(R.id.layout_about_float);

        mInputStream = getResources().openRawResource(R.raw.bmp_about_2);
        mRecyclerView = findViewById(R.id.layout_about_bmp);
        // Lowers RecyclerView's fling speed cap to 6000 pixels per second so flings don't rush
        // past the strips while they decode.
        setMaxFlingVelocity(mRecyclerView, 6000);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, a list distance of 1320 scrolls the float layer to 1584, moving it
                // over its 1.2-times-taller content.
                mFloatContainer.scrollTo(0, (int) (getScollYDistance() * FACTOR));
            }
        });
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter takes the open stream and builds a region decoder from it, so mInputStream
        // must not be closed while the list is showing.
        mAdapter = new AboutAdapter(mInputStream);
        mRecyclerView.setAdapter(mAdapter);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.playSound(App.mBackSound);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The notch image is made exactly one status bar tall so it covers the cutout area.
        if (isNotchCreate) {
            ImageView imNotch = findViewById(R.id.imNotch);
            imNotch.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = imNotch.getLayoutParams();
            RelativeLayout.LayoutParams rLP = (RelativeLayout.LayoutParams) layoutParams;
            rLP.height = CommonHeplerKt.getStatusBarHeight();
            // Only on Samsung devices the image is pulled up by its own height; everywhere else it
            // starts at the top margin 0.
            rLP.topMargin = Build.MANUFACTURER.equalsIgnoreCase("samsung") ? -CommonHeplerKt.getStatusBarHeight() : 0;
            imNotch.setLayoutParams(rLP);
        }
    }

    /**
     * Every row has the same height, AboutAdapter.getItemHeight, so distance is rows above times
     * that height plus the part of the first visible row scrolled off. Example: position 3, height
     * 400, top -120 gives 3*400+120 = 1320.
     */
    public int getScollYDistance() {
        int position = mLayoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = mLayoutManager.findViewByPosition(position);
        return position * mAdapter.getItemHeight() - firstVisiableChildView.getTop();
    }

    private void setMaxFlingVelocity(RecyclerView recycleview, int velocity) {
        try {
            // getDeclaredField looks only at the runtime class itself, so the field is found only
            // when the view is a plain RecyclerView and not a subclass.
            Field field = recycleview.getClass().getDeclaredField("mMaxFlingVelocity");
            field.setAccessible(true);
            field.set(recycleview, velocity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFloatView() {
        View aboutLeftFloat1 = findViewById(R.id.layout_about_left_float1);
        View aboutLeftFloat2 = findViewById(R.id.layout_about_left_float2);
        View aboutLeftFloat3 = findViewById(R.id.layout_about_left_float3);
        View aboutLeftFloat4 = findViewById(R.id.layout_about_left_float4);

        View aboutRightFloat1 = findViewById(R.id.layout_about_right_float1);
        View aboutRightFloat2 = findViewById(R.id.layout_about_right_float2);
        View aboutRightFloat3 = findViewById(R.id.layout_about_right_float3);
        View aboutRightFloat4 = findViewById(R.id.layout_about_right_float4);
        View aboutRightFloat5 = findViewById(R.id.layout_about_right_float5);

        // Float positions are given in pixels of a 1242-wide design and scaled to screen width
        // times FACTOR. On a 1080-wide screen the ratio is 1296/1242 ≈ 1.0435, so 1600 becomes
        // 1669.
        float ratio = AppInfo.SCREEN_WIDTH * FACTOR * 1f / 1242;
        int leftFloat1 = (int) (1600 * ratio);
        int leftFloat2 = (int) (4020 * ratio);
        int leftFloat3 = (int) (8200 * ratio);
        int leftFloat4 = (int) (9450 * ratio);

        int rightFloat1 = (int) (450 * ratio);
        int rightFloat2 = (int) (6000 * ratio);
        int rightFloat3 = (int) (8050 * ratio);
        int rightFloat4 = (int) (11200 * ratio);
        int rightFloat5 = (int) (13500 * ratio);

        // The Handler uses the main thread's looper, so the margins are applied in a later
        // message, after onCreate has returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams parmasLeftFloat1 = (RelativeLayout.LayoutParams) aboutLeftFloat1.getLayoutParams();
                parmasLeftFloat1.topMargin = leftFloat1;
                aboutLeftFloat1.setLayoutParams(parmasLeftFloat1);

                RelativeLayout.LayoutParams parmasLeftFloat2 = (RelativeLayout.LayoutParams) aboutLeftFloat2.getLayoutParams();
                parmasLeftFloat2.topMargin = leftFloat2;
                aboutLeftFloat2.setLayoutParams(parmasLeftFloat2);

                RelativeLayout.LayoutParams parmasLeftFloat3 = (RelativeLayout.LayoutParams) aboutLeftFloat3.getLayoutParams();
                parmasLeftFloat3.topMargin = leftFloat3;
                aboutLeftFloat3.setLayoutParams(parmasLeftFloat3);

                RelativeLayout.LayoutParams parmasLeftFloat4 = (RelativeLayout.LayoutParams) aboutLeftFloat4.getLayoutParams();
                parmasLeftFloat4.topMargin = leftFloat4;
                aboutLeftFloat4.setLayoutParams(parmasLeftFloat4);

                RelativeLayout.LayoutParams parmasRightFloat1 = (RelativeLayout.LayoutParams) aboutRightFloat1.getLayoutParams();
                parmasRightFloat1.topMargin = rightFloat1;
                aboutRightFloat1.setLayoutParams(parmasRightFloat1);

                RelativeLayout.LayoutParams parmasRightFloat2 = (RelativeLayout.LayoutParams) aboutRightFloat2.getLayoutParams();
                parmasRightFloat2.topMargin = rightFloat2;
                aboutRightFloat2.setLayoutParams(parmasRightFloat2);

                RelativeLayout.LayoutParams parmasRightFloat3 = (RelativeLayout.LayoutParams) aboutRightFloat3.getLayoutParams();
                parmasRightFloat3.topMargin = rightFloat3;
                aboutRightFloat3.setLayoutParams(parmasRightFloat3);

                RelativeLayout.LayoutParams parmasRightFloat4 = (RelativeLayout.LayoutParams) aboutRightFloat4.getLayoutParams();
                parmasRightFloat4.topMargin = rightFloat4;
                aboutRightFloat4.setLayoutParams(parmasRightFloat4);

                RelativeLayout.LayoutParams parmasRightFloat5 = (RelativeLayout.LayoutParams) aboutRightFloat5.getLayoutParams();
                parmasRightFloat5.topMargin = rightFloat5;
                aboutRightFloat5.setLayoutParams(parmasRightFloat5);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Closing the stream here ends the decoder's source; it comes before super.onDestroy as
        // the last step of this screen.
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
