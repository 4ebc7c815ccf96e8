/*
 * Shows one item of the static MAIN_DATA_LIST in an InnerFragment and lets the user step left and
 * right through the list. The caller must fill MAIN_DATA_LIST and pass a "position" extra, or the
 * activity finishes at once. Each step changes mPosition, fades in a black cover, downloads that
 * item's content_image through DownloadManager while a progress wheel runs, and then
 * mBindDataRunnable binds the item into the fragment and fades the cover out. The arrows appear
 * only after the fragment reports its load finished, and only toward neighbours that exist.
 * onDestroy stops the current download and clears the static list.
 */
package com.solroro.thepalacemuseumdaily.business.collect;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.evlalor.common.utils.MSLog;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.business.home.fragment.InnerFragment;
import com.solroro.thepalacemuseumdaily.common.download.DownloadHolder;
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.common.widget.ProgressWheel;
import com.solroro.thepalacemuseumdaily.model.bean.MainData;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class CollectionContentAction extends BaseUmengAction implements View.OnClickListener {
    /**
     * Shared list read by index mPosition; the launcher sets it before starting, and onDestroy
     * sets it to null, so each launch must set it again.
     */
    public static List<MainData> MAIN_DATA_LIST;

    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private int mPosition;
    private InnerFragment mInnerFragment;
    private ImageView mArrowLeft, mArrowRight;
    private ObjectAnimator mArrowLeftShowAnim, mArrowRightShowAnim;
    private ProgressWheel mProgressView;
    private View mBlackCover;
    /**
     * Pool of ids from which the constructor picks one at random into tagid.
     */
    private String[] tagids = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "11", "12", "13", "14", "15", "16" , "19" , "20", "21", "22", "23", "24", "25", "26", "27", "29", "30", "32", "33", "34" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_collection_content);
        // A missing extra yields the -1 default, which the next check treats as a reason to
        // finish.
        mPosition = getIntent().getIntExtra("position", -1);
        if (mPosition == -1 || MAIN_DATA_LIST == null || MAIN_DATA_LIST.isEmpty()) {
            finish();
            return;
        }
        initView();
    }

    public void initView() {
        mBlackCover = findViewById(R.id.layout_collection_content_cover);
        mProgressView = (ProgressWheel) findViewById(R.id.layout_collection_content_progress);
        mArrowLeft = (ImageView) findViewById(R.id.layout_collection_content_left_iv);
        mArrowRight = (ImageView) findViewById(R.id.layout_collection_content_right_iv);
        mArrowLeft.setVisibility(View.GONE);
        mArrowRight.setVisibility(View.GONE);
        mArrowLeft.setOnClickListener(this);
        mArrowRight.setOnClickListener(this);
        mBlackCover.setOnClickListener(this);

        mInnerFragment = new InnerFragment();
        // When the fragment finishes loading, the arrows are shown and the fragment runs its show
        // animation.
        mInnerFragment.setLoadCallback(()-> {
                showArrow();
                mInnerFragment.doShowAnimation();
        });
        // Shows and hides of the fragment's controls are mirrored onto the arrows only after
        // loading finished, so arrows never appear over content that is still loading.
        mInnerFragment.setControlsCallback(new InnerFragment.ControlsCallback() {
            @Override
            public void onControlsShow() {
                if (mInnerFragment.isLoadFinished()) {
                    showArrow();
                }
            }

            @Override
            public void onControlsHide() {
                if (mInnerFragment.isLoadFinished()) {
                    hideArrow();
                }
            }
        });
        // commitAllowingStateLoss lets the fragment be added even if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.layout_collection_content_container, mInnerFragment).commitAllowingStateLoss();

        // The first item is bound after 100 ms through the same runnable the download path uses,
        // without calling startDownload.
        x.task().postDelayed(mBindDataRunnable, 100);
    }

    /**
     * The right arrow shows only when a next item exists and the left only when mPosition > 0. For
     * example, a list of 3 at position 2 shows only the left arrow. Each show animator is built
     * once and not restarted while running, so repeated calls don't make the alpha jump.
     */
    private void showArrow() {
        if (MAIN_DATA_LIST == null) return;

        if (mPosition < MAIN_DATA_LIST.size() - 1) {
            mArrowRight.setVisibility(View.VISIBLE);
            if (mArrowRightShowAnim == null) {
                mArrowRightShowAnim = ObjectAnimator.ofFloat(mArrowRight, "alpha", 0, 1).setDuration(400);
            }
            if (!mArrowRightShowAnim.isRunning()) {
                mArrowRightShowAnim.start();
            }
        } else {
            mArrowRight.setVisibility(View.GONE);
        }
        if (mPosition > 0) {
            mArrowLeft.setVisibility(View.VISIBLE);
            if (mArrowLeftShowAnim == null) {
                mArrowLeftShowAnim = ObjectAnimator.ofFloat(mArrowLeft, "alpha", 0, 1).setDuration(400);
            }
            if (!mArrowLeftShowAnim.isRunning()) {
                mArrowLeftShowAnim.start();
            }
        } else {
            mArrowLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Only arrows that are currently visible are faded; each ends as GONE, which showArrow can
     * later make visible again.
     */
    private void hideArrow() {
        if (mArrowRight.getVisibility() == View.VISIBLE) {
            hideViewWithAnim(mArrowRight);
        }
        if (mArrowLeft.getVisibility() == View.VISIBLE) {
            hideViewWithAnim(mArrowLeft);
        }
    }

    /**
     * Builds a new 400 ms fade from alpha 1 to 0 on each call and sets the view GONE when it ends.
     */
    private void hideViewWithAnim(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0).setDuration(400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the fragment only while it is visible.
        if (mInnerFragment != null && mInnerFragment.isVisible()) {
            mInnerFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The arrows fade when the fragment's hide animation starts, and the activity finishes
        // when it ends. If it is cancelled, the activity stays open.
        App.playSound(App.mBackSound);
        mInnerFragment.doHideAnimation(new InnerFragment.AnimationCallback() {
            @Override
            public void start() {
                hideArrow();
            }

            @Override
            public void onAnimationFinished() {
                finish();
            }

            @Override
            public void cancel() {
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path, including back and early exits in onCreate, uses a fade-out exit
        // instead of the default transition.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the black cover match no case, so they only reach the tracking call;
        // registering the listener also makes the cover clickable, so it takes touches while
        // shown. Each arrow checks the bounds before moving mPosition.
        switch (v.getId()) {
            case R.id.layout_collection_content_left_iv:
                if (mPosition > 0) {
                    App.playSound(App.mClickSound);
                    // mPosition changes at once and the download starts 500 ms later.
                    // startDownload reads mPosition when it runs, so it fetches whatever position
                    // is current by then.
                    mPosition--;
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDownload();
                        }
                    }, 500);
                }
                break;
            case R.id.layout_collection_content_right_iv:
                if (mPosition < MAIN_DATA_LIST.size() - 1) {
                    App.playSound(App.mClickSound);
                    mPosition++;
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDownload();
                        }
                    }, 500);
                }
                break;
        }
        // Runs for every click, cover clicks included.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private String tagid;
    private Random rand = new Random();
    /**
     * nextInt(length) returns 0 to length-1, so with the 29 entries the index is always between 0
     * and 28.
     */
    public CollectionContentAction() {
        int length = tagids.length;
        tagid = tagids[rand.nextInt(length)];
    }

    /**
     * The cover is shown before the download starts, so the old item is hidden during the fetch.
     */
    private void startDownload() {
        if (MAIN_DATA_LIST == null) return;
        showBlackCover();
        try {
         // Fetches the image for the current position. On success the item is bound 400 ms later
         // and the black cover fades out. On error the cover and progress fade out and a message
         // is shown; the cancel handler does nothing.
         DownloadManager.getInstance().startDownload(MAIN_DATA_LIST.get(mPosition).content_image,true, false, new DownloadHolder() {
             @Override
             public void onWaiting() {

             }

             @Override
             public void onStarted() {
                 showProgress();
             }

             @Override
             public void onLoading(long total, long current) {
                 MSLog.e("CONTENT_PROCESSING", current + "/" + total);
                 // Maps the downloaded bytes to 0–360 degrees of the wheel, e.g. 512 of 2048 bytes
                 // gives 90.
                 mProgressView.setProgress((int) (current * 360f /total));
             }

             @Override
             public void onSuccess(File result) {
                 // The wheel is faded only if onStarted made it visible.
                 if (mProgressView.getVisibility() == View.VISIBLE) {
                     hideViewWidthAnim(mProgressView);
                 }
                 // The 400 ms wait equals the wheel's fade time; the runnable then binds the item
                 // and fades the cover.
                 x.task().postDelayed(mBindDataRunnable, 400);
             }

             @Override
             public void onError(Throwable ex, boolean isOnCallback) {
                 if (mProgressView.getVisibility() == View.VISIBLE) {
                     hideViewWidthAnim(mProgressView);
                 }
                 if (mBlackCover.getVisibility() == View.VISIBLE) {
                     hideViewWidthAnim(mBlackCover);
                 }
                 MSToast.getInstance().show("加载失败，请稍后重试");
             }

             @Override
             public void onCancelled(Callback.CancelledException cex) {

             }
         });
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * Makes the cover visible and fades it from alpha 0 to 1 over 400 ms.
     */
    private void showBlackCover() {
        mBlackCover.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(mBlackCover, "alpha", 0, 1f).setDuration(400).start();
    }

    /**
     * Progress is reset to 0 before the 300 ms fade-in, so the previous item's progress isn't
     * shown.
     */
    private void showProgress() {
        mProgressView.setProgress(0);
        mProgressView.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(mProgressView, "alpha", 0, 1).setDuration(300).start();
    }

    /**
     * Fades the view from alpha 1 to 0 over 400 ms, then sets it GONE so the visibility checks in
     * the callbacks see it as hidden.
     */
    private void hideViewWidthAnim(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0).setDuration(400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Guards against views not yet set up and the list cleared by onDestroy. It binds the item at
     * mPosition as of run time, then fades the cover if it is showing.
     */
    private Runnable mBindDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (MAIN_DATA_LIST != null && mInnerFragment != null && mBlackCover != null) {
                mInnerFragment.bindData(MAIN_DATA_LIST.get(mPosition));
                if (mBlackCover.getVisibility() == View.VISIBLE) {
                    hideViewWidthAnim(mBlackCover);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Stops only the current item's download, after checking the index is within the list.
        if (mPosition >= 0 && MAIN_DATA_LIST != null && !MAIN_DATA_LIST.isEmpty() && MAIN_DATA_LIST.size() > mPosition) {
            DownloadManager.getInstance().stopDownload(MAIN_DATA_LIST.get(mPosition).content_image);
        }
        MAIN_DATA_LIST = null;
        mMediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 9092 is handled. A null result or any denied permission shows a toast;
        // if all are granted, the fragment opens its share page.
        if (requestCode == 9092) {
            if (grantResults == null || !hasAllPermissionsGranted(grantResults)) {
                MSToast.getInstance().show("请在设置中打开文件读写权限后再尝试");
            } else {
                mInnerFragment.gotoSharePage();
            }
        }
    }

    /**
     * Returns true when no entry is PERMISSION_DENIED, so an empty array counts as all granted.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
