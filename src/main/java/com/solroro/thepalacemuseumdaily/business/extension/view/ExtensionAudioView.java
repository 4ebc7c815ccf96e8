/*
 * Shows an extension's title and description, downloads its audio resource through DownloadManager
 * with a ring progress indicator, and then plays the local copy with a MediaPlayer. bindData
 * starts the download. Its onSuccess callback reveals the time labels and play button and calls
 * setDataSource, which prepares the player asynchronously. Tapping the button toggles play and
 * pause, and starting playback begins a MessageHandler loop that refreshes the bar and times about
 * once a second while audio plays. The host forwards onPause, onResume and onDestory, and
 * onDestory cancels retries, stops the download and releases the player.
 */
package com.solroro.thepalacemuseumdaily.business.extension.view;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlalor.common.utils.MSLog;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.download.DownloadHolder;
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager;
import com.solroro.thepalacemuseumdaily.common.interfaces.ExtensionLifecycle;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.common.widget.ProgressWheel;
import com.solroro.thepalacemuseumdaily.model.bean.ExtensionInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;

public class ExtensionAudioView extends LinearLayout implements ExtensionLifecycle {
    private ExtensionInfo mExtensionInfo;
    private TextView mTitle;
    private TextView mDescription;
    private ImageButton mPauseButton;
    private ProgressBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private ProgressWheel mProgressView;

    /**
     * Shared by stringForTime: the builder is cleared before each format, so the formatter's
     * result holds only the latest time string.
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    /**
     * updatePausePlay swaps between these two icons: the pause icon while playing, the play icon
     * otherwise.
     */
    private int mPauseBtnResId = R.drawable.ico_extension_pause;
    private int mStartBtnResId = R.drawable.ico_extension_play;

    private MediaPlayer mPlayer;
    /**
     * Messages with what 0 drive the progress refresh loop; removeMessages(0) is how every caller
     * stops it.
     */
    private Handler mHandler = new MessageHandler(this);

    public ExtensionAudioView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_extension_audio, this);
        mTitle = (TextView) findViewById(R.id.view_extension_audio_title);
        mDescription = (TextView) findViewById(R.id.view_extension_audio_description);
        mProgressView = (ProgressWheel) findViewById(R.id.view_extension_audio_circle_progress);
        mPauseButton = (ImageButton) findViewById(R.id.view_extension_audio_btn_start);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doPauseResume();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
        mProgress = (ProgressBar) findViewById(R.id.view_extension_audio_progress);
        if (mProgress != null) {
            // A max of 1000 lets updateProgress set the bar in thousandths of the duration.
            mProgress.setMax(1000);
        }
        mEndTime = (TextView) findViewById(R.id.view_extension_audio_totaltime);
        mCurrentTime = (TextView) findViewById(R.id.view_extension_audio_currenttime);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // Times and the button stay hidden until the download succeeds, so nothing can be tapped
        // before a player exists.
        mEndTime.setVisibility(GONE);
        mCurrentTime.setVisibility(GONE);
        mPauseButton.setVisibility(GONE);
    }

    public void bindData(ExtensionInfo extension, Typeface typeface) {
        // A null extension leaves the view unbound and starts no download.
        if (extension == null) return;
        mExtensionInfo = extension;
        mTitle.setTypeface(typeface);
        mDescription.setTypeface(typeface);
        if (!TextUtils.isEmpty(mExtensionInfo.title)){
            mTitle.setText("【" + mExtensionInfo.title + "】");
        } else {
            mTitle.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(mExtensionInfo.description)){
            mDescription.setText(mExtensionInfo.description);
        } else {
            mDescription.setVisibility(GONE);
        }

        // Without a resource no download runs, no player is ever created and the button stays
        // hidden.
        if (!TextUtils.isEmpty(mExtensionInfo.resourse)){
            startDownload();
        }
    }
    /**
     * Reruns the download when the manager asks for it. onDestory sets this to null so
     * switchDownloadHolder stops rescheduling.
     */
    private Runnable mRetry = new Runnable() {
        @Override
        public void run() {
            startDownload();
        }
    };

    private void startDownload(){
        mProgressView.setVisibility(VISIBLE);
        try {
            DownloadManager.getInstance().startDownload(mExtensionInfo.resourse, true, false, new DownloadHolder() {
                @Override
                public void onWaiting() {

                }
                @Override
                public void onStarted() {
                }
                @Override
                public void onLoading(long total, long current) {
                    MSLog.e("CONTENT_PROCESSING", current + "/" + total);
                    // Maps bytes to the ring's 0–360 range, e.g. 512 of 2048 bytes gives 90. If
                    // total is 0, the float division yields NaN or infinity, which the int cast
                    // turns into 0 or Integer.MAX_VALUE.
                    mProgressView.setProgress((int)(current * 360.0F / total));
                }

                @Override
                public void onSuccess(File result) {
                    mProgressView.setVisibility(GONE);
                    mEndTime.setVisibility(VISIBLE);
                    mCurrentTime.setVisibility(VISIBLE);
                    mPauseButton.setVisibility(VISIBLE);
                    // Plays the file at the path App.getLocalImgPath derives from the resource,
                    // not the result argument.
                    setDataSource(Uri.fromFile(new File(App.getLocalImgPath(mExtensionInfo.resourse))));
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On failure only the ring is hidden; the button stays hidden, so no playback
                    // is possible.
                    mProgressView.setVisibility(GONE);
                }
                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }
                @Override
                public void switchDownloadHolder() {
                    // removeCallbacks first so repeated requests collapse into one retry pending
                    // one second later; after onDestory mRetry is null and nothing is posted.
                    if (mRetry != null) {
                        removeCallbacks(mRetry);
                        postDelayed(mRetry,1000);
                    }
                }
            });
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void setDataSource(Uri uri) {
        // Frees any earlier player before a new one is built, so binding again does not leave two
        // players.
        release();
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(getContext(), uri);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // 准备完毕，可以开始播放了
                    prepareCompleted();
                }
            });
        } catch (Exception e) {
            // Any setup failure shows a toast and releases the player, leaving mPlayer null so
            // button taps do nothing.
            e.printStackTrace();
            MSToast.getInstance().show("加载音频资源出错");
            release();
        }
    }

    private void prepareCompleted() {
        // Nothing starts automatically: this shows 00:00 against the total and leaves the play
        // icon until the user taps.
        updateProgress();
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
        }
        updatePausePlay();
    }

    @Override
    public void onResume() {
        // Refreshes the icon and times only; it neither restarts playback nor the tick loop.
        updatePausePlay();
        updateProgress();
    }

    @Override
    public void onPause() {
        // Stops the tick loop before pausing so no refresh is queued for a paused player.
        mHandler.removeMessages(0);
        if (mPlayer == null) return;
        if (mPlayer.isPlaying() ) {
            mPlayer.pause();
        }
    }

    @Override
    public void onDestory() {
        // The retry is cancelled and nulled first, so a late switchDownloadHolder callback cannot
        // repost a download after teardown.
        removeCallbacks(mRetry);
        mRetry = null;
        if (mExtensionInfo != null) {
            DownloadManager.getInstance().stopDownload(mExtensionInfo.resourse);
        }
        release();
    }

    private void release(){
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Example: 3,725,000 ms is 3725 s, which formats as 1:02:05; 65,000 ms formats as 01:05
     * because hours are shown only when nonzero.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private int updateProgress() {
        // Returns 0 with no player; the handler loop checks for null itself and stops.
        if (mPlayer == null) return 0;
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                // Computed in long because 1000 × position overflows an int beyond about 35.8
                // minutes; e.g. 90,000 of 360,000 ms gives 250. A duration of 0 or less leaves the
                // bar as it was.
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            mProgress.setSecondaryProgress(10);
        }

        if (mEndTime != null)
            mEndTime.setText("/" + stringForTime(duration));
        if (mCurrentTime != null)
            mCurrentTime.setText(stringForTime(position));

        return position;
    }

    private void doPauseResume() {
        if (mPlayer == null) return;
        // Clears pending ticks so that resuming never runs two refresh loops at once.
        mHandler.removeMessages(0);
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
            // An immediate message starts the loop, which then reschedules itself while the player
            // keeps playing.
            mHandler.sendEmptyMessage(0);
        }
        updatePausePlay();
    }

    private void updatePausePlay() {
        if (mPauseButton == null || mPlayer == null) return;

        if (mPlayer.isPlaying()) {
            mPauseButton.setImageResource(mPauseBtnResId);
        } else {
            mPauseButton.setImageResource(mStartBtnResId);
        }
    }

    /**
     * Holds the view only through a weak reference, so queued messages do not keep a discarded
     * view reachable.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<ExtensionAudioView> mView;
        MessageHandler(ExtensionAudioView view) {
            mView = new WeakReference<ExtensionAudioView>(view);
        }
        @Override
        public void handleMessage(Message msg) {
            ExtensionAudioView view = mView.get();
            if (view == null || view.mPlayer == null) return;
            int pos = view.updateProgress();
            if (view.mPlayer.isPlaying())
                sendMessageDelayed(obtainMessage(), 1000 - (pos % 1000));
        }
    }

}
