/*
 * Full-screen menu activity that fades in over the previous screen and offers navigation buttons,
 * a notification bell and a settings button that fans four sub-option icons out along an upper
 * semicircle. A global-layout callback sizes the settings icon and computes its centre and the
 * four arc points, which openSetting and closeSetting then use as path endpoints. Four boolean
 * flags gate onClick and onBackPressed so that nothing reacts while an entrance, settings,
 * cache-clearing or exit animation runs. Cache clearing runs on a worker thread and reports back
 * through mHandler. The bell is redrawn whenever NotificationManager reports a change, and the
 * listener is detached when the activity finishes or is destroyed.
 */
package com.solroro.thepalacemuseumdaily.business;

import android.content.Intent;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlalor.common.manager.ActivityManager;
import com.evlalor.common.manager.SharePreferenceManager;
import com.evlalor.common.utils.AppInfo;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.business.about.AboutAction;
import com.solroro.thepalacemuseumdaily.business.all.AllDataAction;
import com.solroro.thepalacemuseumdaily.business.collect.CollectionAction;
import com.solroro.thepalacemuseumdaily.business.login.LoginAction;
import com.solroro.thepalacemuseumdaily.business.login.UserAction;
import com.solroro.thepalacemuseumdaily.business.notification.NotificationAction;
import com.solroro.thepalacemuseumdaily.business.topic.TopicAction;
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager;
import com.solroro.thepalacemuseumdaily.common.utils.NotificationManager;
import com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.PathAnim;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 菜单
 */
public class MenuAction extends BaseUmengAction implements View.OnClickListener, NotificationManager.NotificationCountChangedListener {

    /**
     * Dimmed backdrop; its alpha rises to 0.93 on entry, to 0.99 while settings are open, and
     * drops to 0 on exit, and tapping it acts like Back.
     */
    private View mBgView;
    private ImageView mMenuAll, mMenuTopic, mMenuCollect, mMenuSetting,
            mMenuSettingIcon, mMenuSettingSound, mMenuSettingSync, mMenuSettingCache, mMenuSettingAbout;
    private ImageView mIconNotification;

    /**
     * Worked example: if the settings text is 100px tall and density is 2, the icon's bottom
     * margin becomes 100 * 0.31 + 20 * 2 = 71px.
     */
    private float marginBottomScale = 0.31F; //设置按钮底边距离屏幕底边的比例值
    /**
     * With the same 100px text, the settings icon is set to 100 * 0.55 = 55px tall.
     */
    private float heightScale = 0.55F; //设置按钮高度占setting文字的高度的比例值

    private int mSettingCenterX, mSettingCenterY; //设置按钮的中心点
    /**
     * Fixed at construction from the screen width; a 1080px-wide screen gives a 360px radius for
     * the sub-option arc.
     */
    private int mSettingRadius = AppInfo.SCREEN_WIDTH / 3; //弧形半径
    /**
     * 弧形的4个点,角度为(0,PI/3,2PI/3,PI)
     * 0:左侧水平
     * 1:左上角
     * 2:右上角
     * 3:右侧水平
     */
    private float[] location1 = new float[2], location2 = new float[2], location3 = new float[2],
            location4 = new float[2];

    /**
     * Created on first use and reused; its content view and buttons are rebuilt on every showing.
     */
    private NiftyDialogBuilder mClearImageDialogBuilder; //清除图片缓存的对话框

    /**
     * mDoingAnimate starts true, so every click and Back is ignored until showAnimation's last
     * step clears it at 800ms; the other flags cover cache clearing, the exit fade and whether
     * sub-options are out.
     */
    private boolean mDoingAnimate = true, //是否正在进行动画
            mDoingClean = false,//是否正在执行清除缓存
            mDoingFinish = false,//是否正在执行关闭动画
            mSettingOpened = false; //是否打开了设置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_menu);
        initView();
    }

    /**
     * Binds every view to this click listener and makes all menu icons fully transparent, so
     * showAnimation can fade them in one after another.
     */
    private void initView() {
        mIconNotification = (ImageView)findViewById(R.id.layout_menu_notification); //消息
        mBgView = findViewById(R.id.layout_menu_bg);
        mMenuAll = (ImageView) findViewById(R.id.layout_menu_all); //全部
        mMenuTopic = (ImageView) findViewById(R.id.layout_menu_topic); //专题
        mMenuCollect = (ImageView) findViewById(R.id.layout_menu_collect); //收藏
        mMenuSetting = (ImageView) findViewById(R.id.layout_menu_setting_txt); //设置
        mMenuSettingIcon = (ImageView) findViewById(R.id.layout_menu_setting_icon); //设置图标
        mMenuSettingSound = (ImageView) findViewById(R.id.layout_menu_setting_sound_icon); //音效
        mMenuSettingSync = (ImageView) findViewById(R.id.layout_menu_setting_sync_icon); //同步
        mMenuSettingCache = (ImageView) findViewById(R.id.layout_menu_setting_cache_icon); //缓存
        mMenuSettingAbout = (ImageView) findViewById(R.id.layout_menu_setting_about_icon); //关于
        mBgView.setOnClickListener(this);
        mMenuAll.setOnClickListener(this);
        mMenuTopic.setOnClickListener(this);
        mMenuCollect.setOnClickListener(this);
        mMenuSetting.setOnClickListener(this);
        mMenuSettingIcon.setOnClickListener(this);
        mMenuSettingSound.setOnClickListener(this);
        mMenuSettingSync.setOnClickListener(this);
        mMenuSettingCache.setOnClickListener(this);
        mMenuSettingAbout.setOnClickListener(this);
        mMenuAll.setAlpha(0F);
        mMenuTopic.setAlpha(0F);
        mMenuCollect.setAlpha(0F);
        mMenuSetting.setAlpha(0F);
        mMenuSettingIcon.setAlpha(0F);
        mMenuSettingSound.setAlpha(0F);
        mMenuSettingSync.setAlpha(0F);
        mMenuSettingCache.setAlpha(0F);
        mMenuSettingAbout.setAlpha(0F);
        // Runs on every layout pass, so the centre and arc points follow wherever the settings
        // icon ends up; openSetting reads them, so they hold real values only after the first
        // layout.
        mBgView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = mMenuSetting.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMenuSettingIcon.getLayoutParams();
                // Icon height and bottom margin are derived from the measured settings text
                // height, with the scales explained at their fields.
                params.height = (int) (height * heightScale);
                params.bottomMargin = (int) (height * marginBottomScale + 20 * AppInfo.SCREEN_DENSITY);
                mMenuSettingIcon.setLayoutParams(params);

                // Centre of the settings icon in its parent's coordinates, the origin of every
                // sub-option path.
                mSettingCenterX = mMenuSettingIcon.getLeft() + mMenuSettingIcon.getWidth() / 2;
                mSettingCenterY = mMenuSettingIcon.getTop() + mMenuSettingIcon.getHeight() / 2;
                // Each point is centre minus (r·cos θ, r·sin θ); with r = 360 and θ = π/3 the
                // second point lands 180px left of and about 312px above the centre, and θ = π
                // puts the fourth point 360px to the right.
                location1[0] = (float) (mSettingCenterX - mSettingRadius * Math.cos(0 * Math.PI / 3.0F));
                location1[1] = (float) (mSettingCenterY - mSettingRadius * Math.sin(0 * Math.PI / 3.0F));
                location2[0] = (float) (mSettingCenterX - mSettingRadius * Math.cos(1 * Math.PI / 3.0F));
                location2[1] = (float) (mSettingCenterY - mSettingRadius * Math.sin(1 * Math.PI / 3.0F));
                location3[0] = (float) (mSettingCenterX - mSettingRadius * Math.cos(2 * Math.PI / 3.0F));
                location3[1] = (float) (mSettingCenterY - mSettingRadius * Math.sin(2 * Math.PI / 3.0F));
                location4[0] = (float) (mSettingCenterX - mSettingRadius * Math.cos(Math.PI));
                location4[1] = (float) (mSettingCenterY - mSettingRadius * Math.sin(Math.PI));
            }
        });
        // Shows the sound icon in its current on/off state before the sub-options can appear.
        resetSoundIco();
        showAnimation();
        initNotification();
    }
    /**
     * Registers for count callbacks, asks the manager to load counts, and draws the bell from
     * whatever state is already known.
     */
    private void initNotification() {
        NotificationManager.get().addNotificationCountChangedListener(this);
        NotificationManager.get().loadNotificationCount();
        initNotificationIco();
        mIconNotification.setOnClickListener(this);
    }
    /**
     * Redraws the bell from NotificationManager state; called at start, on each count callback,
     * and when the settings close.
     */
    private void initNotificationIco() {
        // With no notifications at all the bell is removed from layout instead of shown.
        if (!NotificationManager.get().hasNotification()) {
            mIconNotification.setVisibility(View.GONE);
        } else {
            // Unread notifications get the animated bell drawable, which is started here;
            // otherwise the still frame is used.
            if (!NotificationManager.get().hasUnreadNotification()) {
                //无未读
                mIconNotification.setImageResource(R.drawable.ico_bell_animation1);
            } else {
                //有未读
                mIconNotification.setImageResource(R.drawable.ico_bell_animation);
                AnimationDrawable animationDrawable = (AnimationDrawable) mIconNotification.getDrawable();
                animationDrawable.start();
            }
            // The bell is revealed 200ms later with a 400ms fade-in, so it does not pop in ahead
            // of the backdrop.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIconNotification.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(mIconNotification, "alpha", 0F, 1F).setDuration(400).start();
                }
            }, 200);
        }
    }

    /**
     * 弹出菜单选项的动画
     */
    private void showAnimation() {
        // Staggered entrance: backdrop first, then All at 200ms, Topic at 400ms, Collect at 600ms,
        // each fading over 400ms.
        ObjectAnimator.ofFloat(mBgView, "alpha", 0F, 0.93F).setDuration(300).start();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator.ofFloat(mMenuAll, "alpha", 0F, 1F).setDuration(400).start();
            }
        }, 200);
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator.ofFloat(mMenuTopic, "alpha", 0F, 1F).setDuration(400).start();
            }
        }, 400);
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator.ofFloat(mMenuCollect, "alpha", 0F, 1F).setDuration(400).start();
            }
        }, 600);
        // The settings text and icon fade in together last, at 800ms.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(ObjectAnimator.ofFloat(mMenuSetting, "alpha", 0F, 1F),
                        ObjectAnimator.ofFloat(mMenuSettingIcon, "alpha", 0F, 1F));
                animatorSet.setDuration(400);
                animatorSet.start();
                // Input is unlocked as soon as this final fade starts, not when it ends.
                mDoingAnimate = false;
            }
        }, 800);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Any click during an animation, cache clearing or exit fade is dropped.
        if (mDoingAnimate || mDoingClean || mDoingFinish) return;
        switch (v.getId()) {
            // Tapping the backdrop goes through onBackPressed, so it either closes settings or
            // closes the menu.
            case R.id.layout_menu_bg://点击空白处
                onBackPressed();
                break;
            case R.id.layout_menu_notification://消息
                // Navigation entries respond only while the settings sub-options are hidden, since
                // they are dimmed and blurred while settings are open.
                if (!mSettingOpened) {//未展开设置页才可用
                    App.playSound(App.mClickSound);
                    ActivityManager.start(this, NotificationAction.class);
                    overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                }
                break;
            case R.id.layout_menu_all://全部
                if (!mSettingOpened) {//未展开设置页才可用
                    App.playSound(App.mClickSound);
                    ActivityManager.start(this, AllDataAction.class);
                    overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                }
                break;
            case R.id.layout_menu_topic://专题
                if (!mSettingOpened) {//未展开设置页才可用
                    App.playSound(App.mClickSound);
                    ActivityManager.start(this, TopicAction.class);
                    overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                }
                break;
            case R.id.layout_menu_collect://收藏
                if (!mSettingOpened) {//未展开设置页才可用
                    App.playSound(App.mClickSound);
                    ActivityManager.start(this, CollectionAction.class);
                    overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                }
                break;
            case R.id.layout_menu_setting_txt://设置(文字)
            // Text and icon share one handler; each press toggles the settings arc open or closed.
            case R.id.layout_menu_setting_icon://设置(图标)
                App.playSound(App.mClickSound);
                onSettingClick();
                break;
            case R.id.layout_menu_setting_sound_icon://音效
                // The four sub-options receive clicks only while the arc is open; otherwise they
                // sit transparent at the centre.
                if (mSettingOpened) {
                    // Flips the global sound flag, redraws the icon, then persists the new value
                    // under "alarm_sound".
                    App.ALARM_SOUND = !App.ALARM_SOUND ? true : false; //切换
                    App.playSound(App.mClickSound);
                    resetSoundIco();
                    SharePreferenceManager.put("alarm_sound", App.ALARM_SOUND);
                    SharePreferenceManager.commit();
                }
                break;
            case R.id.layout_menu_setting_sync_icon://同步
                if (mSettingOpened) {
                    App.playSound(App.mClickSound);
                    // With no signed-in user the sync option leads to login, otherwise to the user
                    // screen.
                    if (App.user == null) {
                        ActivityManager.start(this, LoginAction.class);
                    } else {
                        ActivityManager.start(this, UserAction.class);
                    }
                    overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                }
                break;
            case R.id.layout_menu_setting_cache_icon://缓存
                if (mSettingOpened) {
                    App.playSound(App.mClickSound);
                    // Rebuilds the dialog content before each showing so the checkbox starts from
                    // its layout default.
                    initClearImageDialog();
                    mClearImageDialogBuilder.show();
                }
                break;
            case R.id.layout_menu_setting_about_icon://关于
                if (mSettingOpened) {
                    App.playSound(App.mClickSound);
                    ActivityManager.start(this, AboutAction.class);
                    overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                }
                break;
        }
    }

    /**
     * 重置音效设置按钮
     */
    private void resetSoundIco() {
        if (App.ALARM_SOUND) {
            mMenuSettingSound.setImageResource(R.drawable.ico_menu_sound_on);
        } else {
            mMenuSettingSound.setImageResource(R.drawable.ico_menu_sound_off);
        }
    }

    /**
     * Flips mSettingOpened first, so openSetting or closeSetting run with the flag already
     * describing the target state.
     */
    private void onSettingClick() {
        mSettingOpened = !mSettingOpened;
        if (mSettingOpened) openSetting();
        else closeSetting();
    }

    /**
     * 打开设置动画
     */
    private void openSetting() {
        // Locks input until the update listener below passes the halfway mark.
        mDoingAnimate = true;
        //菜单选项变淡
        AnimatorSet animatorSet = new AnimatorSet();
        // Backdrop darkens to 0.99 and the three navigation icons dim to 0.8 over 300ms, while the
        // settings icon turns 90 degrees.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mBgView, "alpha", 0.93F, 0.99F),
                ObjectAnimator.ofFloat(mMenuAll, "alpha", 1F, 0.8F),
                ObjectAnimator.ofFloat(mMenuTopic, "alpha", 1F, 0.8F),
                ObjectAnimator.ofFloat(mMenuCollect, "alpha", 1F, 0.8F));
        animatorSet.setDuration(300);
        animatorSet.start();

        //设置按钮图标旋转
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mMenuSettingIcon, "rotation", 0, 90).setDuration(300);
        animator1.setInterpolator(new AccelerateInterpolator());
        animator1.start();

        //子选项出现
        Path path1 = new Path();
        // Each sub-option travels in a straight line from the settings icon centre to its arc
        // point: sound left, sync upper left, cache upper right, about right.
        path1.moveTo(mSettingCenterX, mSettingCenterY);
        path1.lineTo(location1[0], location1[1]);
        Path path2 = new Path();
        path2.moveTo(mSettingCenterX, mSettingCenterY);
        path2.lineTo(location2[0], location2[1]);
        Path path3 = new Path();
        path3.moveTo(mSettingCenterX, mSettingCenterY);
        path3.lineTo(location3[0], location3[1]);
        Path path4 = new Path();
        path4.moveTo(mSettingCenterX, mSettingCenterY);
        path4.lineTo(location4[0], location4[1]);
        PathAnim.create(path1).anim(mMenuSettingSound).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
        PathAnim.create(path2).anim(mMenuSettingSync).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
        PathAnim.create(path3).anim(mMenuSettingCache).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
        // Only the about animation carries a listener; because all four share duration and
        // interpolator, its fraction drives the alpha of all four sub-options at once.
        PathAnim.create(path4).anim(mMenuSettingAbout).setDuration(300).setInterpolator(new AccelerateInterpolator())
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Sub-options fade in from 0 to 1 in step with their travel.
                        float alpha = animation.getAnimatedFraction();
                        mMenuSettingSound.setAlpha(alpha);
                        mMenuSettingSync.setAlpha(alpha);
                        mMenuSettingCache.setAlpha(alpha);
                        mMenuSettingAbout.setAlpha(alpha);
                        // From the halfway point on, on every frame, the navigation icons are
                        // swapped for blurred images, the bell is hidden and input is unlocked, so
                        // the arc can be tapped before it settles.
                        if (alpha >= 0.5F) {
                            mMenuAll.setImageResource(R.drawable.ico_menu_all_blur);
                            mMenuTopic.setImageResource(R.drawable.ico_menu_topic_blur);
                            mMenuCollect.setImageResource(R.drawable.ico_menu_collect_blur);
                            mIconNotification.setVisibility(View.INVISIBLE);
                            mDoingAnimate = false;
                        }
                    }
                }).start();
    }

    /**
     * 关闭设置动画
     */
    private void closeSetting() {
        // Mirror of openSetting: locks input, restores backdrop and navigation alpha, and turns
        // the settings icon back from 90 to 0 degrees.
        mDoingAnimate = true;
        //菜单选项变亮
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mBgView, "alpha", 0.99F, 0.93F),
                ObjectAnimator.ofFloat(mMenuAll, "alpha", 0.8F, 1F),
                ObjectAnimator.ofFloat(mMenuTopic, "alpha", 0.8F, 1F),
                ObjectAnimator.ofFloat(mMenuCollect, "alpha", 0.8F, 1F));
        animatorSet.setDuration(300);
        animatorSet.start();

        //设置按钮图标旋转
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mMenuSettingIcon, "rotation", 90, 0).setDuration(300);
        animator1.setInterpolator(new AccelerateInterpolator());
        animator1.start();

        //子选项消失
        Path path1 = new Path();
        // Paths now run from each arc point back to the centre, so the sub-options retract along
        // the lines they came out on.
        path1.moveTo(location1[0], location1[1]);
        path1.lineTo(mSettingCenterX, mSettingCenterY);
        Path path2 = new Path();
        path2.moveTo(location2[0], location2[1]);
        path2.lineTo(mSettingCenterX, mSettingCenterY);
        Path path3 = new Path();
        path3.moveTo(location3[0], location3[1]);
        path3.lineTo(mSettingCenterX, mSettingCenterY);
        Path path4 = new Path();
        path4.moveTo(location4[0], location4[1]);
        path4.lineTo(mSettingCenterX, mSettingCenterY);
        PathAnim.create(path1).anim(mMenuSettingSound).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
        PathAnim.create(path2).anim(mMenuSettingSync).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
        PathAnim.create(path3).anim(mMenuSettingCache).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
        PathAnim.create(path4).anim(mMenuSettingAbout).setDuration(300).setInterpolator(new AccelerateInterpolator())
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Alpha runs from 1 down to 0 as the sub-options retract.
                        float alpha = 1F - animation.getAnimatedFraction();
                        mMenuSettingSound.setAlpha(alpha);
                        mMenuSettingSync.setAlpha(alpha);
                        mMenuSettingCache.setAlpha(alpha);
                        mMenuSettingAbout.setAlpha(alpha);
                        // Once alpha falls to 0.5 or below, the normal navigation images return,
                        // the bell is redrawn from current state and input is unlocked.
                        if (alpha <= 0.5F) {
                            mMenuAll.setImageResource(R.drawable.ico_menu_all);
                            mMenuTopic.setImageResource(R.drawable.ico_menu_topic);
                            mMenuCollect.setImageResource(R.drawable.ico_menu_collect);
                            initNotificationIco();
                            mDoingAnimate = false;
                        }
                    }
                }).start();
    }

    /**
     * 初始化清除缓存对话框
     */
    private void initClearImageDialog() {
        // The builder comes from NiftyDialogBuilder.getInstance once and is kept for later
        // showings.
        if (mClearImageDialogBuilder == null) {
            mClearImageDialogBuilder = NiftyDialogBuilder.getInstance(this);
        }
        final Typeface face = App.TYPEFACE_FZ;
        // A fresh content view is inflated each time, so the text gets the app typeface again and
        // the checkbox is read from this new view.
        View view = LayoutInflater.from(this).inflate(R.layout.item_clear_cache, null);
        TextView tv = (TextView) view.findViewById(R.id.item_clear_cache_tv);
        tv.setTypeface(face);
        // Final so the worker thread below can read its checked state when clearing runs.
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_clear_cache_checkbox);
        mClearImageDialogBuilder
                .withTitle(null)
                .withDialogColor(0x00FFFFFF)
                .withMessage(null)
                .setCustomView(view, this)
                .isCancelableOnTouchOutside(true)
                .withDuration(300)
                .withEffect(Effectstype.Fadein)
                .withButton1TextFace(getString(R.string.confirm_clear), face)
                .withButton1TextSize(20)
                .withButtonDrawable(R.drawable.btn_yellow_selector)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second confirm while clearing is already running starts no new thread;
                        // the dialog is still dismissed.
                        if (!mDoingClean) {
                            mDoingClean = true;
                            findViewById(R.id.layout_menu_circle).setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_menu_progressbar).setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_menu_completed).setVisibility(View.GONE);
                            // Clearing runs off the main thread; views are only touched again
                            // through mHandler.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Disk cache first, then the in-memory image cache.
                                    x.image().clearCacheFiles();//清除硬盘缓存
                                    x.image().clearMemCache();//清除内存缓存
                                    try {
                                        // Passes the inverse of the checkbox to removeAllDownload;
                                        // a DbException is only printed, so clearing still reports
                                        // completion.
                                        DownloadManager.getInstance().removeAllDownload(!checkBox.isChecked());//清除已下载
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    // Asset images are restored after the caches are wiped.
                                    App.retrieveImageFromAssets();
                                    // Message 0 tells the main-thread handler that clearing has
                                    // finished.
                                    mHandler.sendEmptyMessage(0);
                                }
                            }).start();
                        }
                        // Dismissed straight away; progress is shown by the circle and progress
                        // bar on the menu layout, not in the dialog.
                        mClearImageDialogBuilder.dismiss();
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClearImageDialogBuilder.dismiss();
            }
        });

    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and may change views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Unblocks input, swaps the progress bar for the completed mark, and broadcasts
                // "clear_cache_action" so other components can react to the cleared cache.
                case 0://清除完成
                    mDoingClean = false;
                    findViewById(R.id.layout_menu_progressbar).setVisibility(View.GONE);
                    findViewById(R.id.layout_menu_completed).setVisibility(View.VISIBLE);
                    // The completed mark stays up 1200ms before message 1 hides the whole circle.
                    mHandler.sendEmptyMessageDelayed(1, 1200);
                    sendBroadcast(new Intent("clear_cache_action"));
                    break;
                case 1://清除完成后
                    findViewById(R.id.layout_menu_circle).setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back is ignored with the same guard as onClick, so an exit cannot start halfway through
        // another animation.
        if (mDoingAnimate || mDoingClean || mDoingFinish) return;
        // Back first collapses an open settings arc; a second Back then closes the menu.
        if (mSettingOpened) {
            //如果已经打开了设置则关闭设置
            mSettingOpened = false;
            closeSetting();
        } else {
            //否则关闭界面
            mDoingFinish = true;
            // Sets mDoingFinish before the fade so further clicks and Back are ignored until the
            // activity finishes.
            App.playSound(App.mBackSound);
            AnimatorSet animatorSet = new AnimatorSet();
            // Every visible element fades to 0 over 300ms, the bell included.
            animatorSet.playTogether(ObjectAnimator.ofFloat(mBgView, "alpha", 0.93F, 0F),
                    ObjectAnimator.ofFloat(mIconNotification, "alpha", 1F, 0F),
                    ObjectAnimator.ofFloat(mMenuAll, "alpha", 1F, 0F),
                    ObjectAnimator.ofFloat(mMenuTopic, "alpha", 1F, 0F),
                    ObjectAnimator.ofFloat(mMenuCollect, "alpha", 1F, 0F),
                    ObjectAnimator.ofFloat(mMenuSetting, "alpha", 1F, 0F),
                    ObjectAnimator.ofFloat(mMenuSettingIcon, "alpha", 1F, 0F));
            animatorSet.setDuration(300);
            // finish is called only when the fade ends, so the menu disappears fully before the
            // activity closes.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        }
    }

    @Override
    public void finish() {
        // Clears the exit flag and detaches from NotificationManager before finishing; the zero
        // transition keeps the window from animating again after the fade.
        mDoingFinish = false;
        NotificationManager.get().removeNotificationCountChangeListener(this);
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Removal also happens here, so the listener is detached when the activity is destroyed
        // without passing through finish.
        NotificationManager.get().removeNotificationCountChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onNotificationCountChanged() {
        // Both count callbacks simply redraw the bell from the manager's current state.
        initNotificationIco();
    }

    @Override
    public void onUnreadCountChanged() {
        initNotificationIco();
    }

}
