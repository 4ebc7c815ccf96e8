/*
 * Plays a local video file whose path arrives in the launching intent's "path" extra, with a media
 * controller and a back button that closes the screen. onCreate builds the view and starts
 * playback. It shows a status-bar-sized notch image only when onNotchCreate ran earlier. The
 * lifecycle methods pause playback and hide the controls on pause, show the controls on resume,
 * and suspend the video on destroy.
 */
package com.solroro.thepalacemuseumdaily.business.extension;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.by20230314.MyVideoView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.telnotec.utils.cmhlibrary.CommonHeplerKt;

import java.io.File;

public class ExtensionVideoAction extends BaseUmengAction {

    private MediaController mMediaController;

    private MyVideoView mVideoView;
    /**
     * Set by onNotchCreate and read once in onCreate, so only a call made before that check takes
     * effect.
     */
    private boolean isNotchCreate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_extension_video);
        mMediaController = new MediaController(this);
        mVideoView = (MyVideoView) findViewById(R.id.layout_extension_video_view);

        findViewId(R.id.fragment_inner_top_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // A missing "path" extra makes new File throw a NullPointerException before playback is
        // set up.
        mVideoView.setVideoURI(Uri.fromFile(new File(getIntent().getStringExtra("path"))));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //进行视频大小的重置
                mVideoView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            }
        });
        mVideoView.setMediaController(mMediaController);
        // Playback starts here without waiting for preparation; the prepared listener resizes the
        // view once the video's dimensions are known.
        mVideoView.start();
        mVideoView.requestFocus();

        if(isNotchCreate){
            ImageView imageView = (ImageView) findViewById(R.id.imNotch);

            imageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.height = CommonHeplerKt.getStatusBarHeight();
            // On Samsung devices the image is pulled up by its own height (for example, a 72px
            // status bar gives height 72 and topMargin -72); elsewhere the margin is 0.
            layoutParams.topMargin = Build.MANUFACTURER.equalsIgnoreCase("samsung")?-CommonHeplerKt.getStatusBarHeight():0;
            imageView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onNotchCreate(Activity action) {
        super.onNotchCreate(action);
        isNotchCreate = true;
    }

    @Override
    public void onPause() {
        mMediaController.hide();
        mVideoView.pause();
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // suspend runs before super.onDestroy so the view's player resources are released while
        // the view still exists.
        mVideoView.suspend();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        mMediaController.show();
        super.onResume();
    }

}
