/*
 * Runs a full-screen menu activity that fades in its own background and icons, sends taps on to
 * other screens, and hosts a fan of five setting buttons that spring out of a gear icon. onCreate
 * builds the views, showAnimation plays a staggered entrance, and an onGlobalLayout callback
 * computes the gear centre and the five fan positions that openSetting and closeSetting animate
 * between. Taps on the menu views all go through onClick, which reads four shared flags:
 * mDoingAnimate, mDoingClean and mDoingFinish drop input while an animation, a cache clean or the
 * exit is running, and mSettingOpened decides whether the navigation buttons or the setting
 * buttons respond. Cache clearing runs on a worker thread and reports back on the UI thread, and
 * onBackPressed either folds the fan back or fades everything out before finish unregisters the
 * notification listener.
 */
package com.solroro.thepalacemuseumdaily.business.menu;

import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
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
import com.solroro.thepalacemuseumdaily.business.collect.CollectionAction;
import com.solroro.thepalacemuseumdaily.business.feedback.CreateFeedback;
import com.solroro.thepalacemuseumdaily.business.login.LoginAction;
import com.solroro.thepalacemuseumdaily.business.login.UserAction;
import com.solroro.thepalacemuseumdaily.business.login.UserProtocolAction;
import com.solroro.thepalacemuseumdaily.business.menu.view.GuideMenuThemeView;
import com.solroro.thepalacemuseumdaily.business.notification.NotificationAction;
import com.solroro.thepalacemuseumdaily.business.search.SearchAction;
import com.solroro.thepalacemuseumdaily.business.topic.TopicAction;
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager;
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.common.utils.NotificationManagerCustom;
import com.solroro.thepalacemuseumdaily.common.utils.ThemeController;
import com.solroro.thepalacemuseumdaily.common.utils.ThreadScheduler;
import com.solroro.thepalacemuseumdaily.common.utils.Tools;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.PathAnim;
import com.solroro.thepalacemuseumdaily.common.widget.ProgressWebView;
import com.solroro.thepalacemuseumdaily.from20221129.CommonHelpKt;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Acts as its own click listener for every menu view and as a NotificationCountChangedListener, so
 * each count change reported by NotificationManagerCustom re-runs initNotificationIco to refresh
 * the bell icon.
 */
public class MenuAction extends BaseUmengAction
        implements View.OnClickListener, NotificationManagerCustom.NotificationCountChangedListener {
    private ProgressWebView mWebView;
    /**
     * Created once on first use in initClearImageDialog and then reused; only its content is
     * rebuilt before each show.
     */
    private NiftyDialogBuilder mClearImageDialogBuilder;
    private ImageView mIconNotification;

    /**
     * Bottom margin of the gear icon as a fraction of the settings text image height;
     * onGlobalLayout adds a further 20 dp on top of this share.
     */
    private float marginBottomScale = 0.31f;
    /**
     * Gear icon height as a fraction of the settings text image height, e.g. a 200 px text image
     * gives a 110 px gear.
     */
    private float heightScale = 0.55f;
    private ImageView mMenuAll;
    private ImageView mMenuTopic;
    private ImageView mMenuCollect;
    private ImageView mMenuSetting;
    private ImageView mMenuSettingIcon;
    private ImageView mMenuSettingSound;
    private ImageView mMenuSettingTheme;
    private ImageView mMenuSettingSync;
    private ImageView mMenuSettingCache;
    private ImageView mMenuSettingAbout;
    /**
     * Centre of the gear icon in its parent's coordinates (getLeft/getTop based), set in
     * onGlobalLayout; every fan path starts or ends here.
     */
    private int mSettingCenterX;
    private int mSettingCenterY;
    private View mBgView;
    /**
     * Fan radius, read from AppInfo.SCREEN_WIDTH when the activity object is constructed, e.g.
     * 1080 px wide gives 360 px.
     */
    private int mSettingRadius = AppInfo.SCREEN_WIDTH / 3;

    /**
     * Each array holds the {x, y} end point of one setting icon on the half circle above the gear
     * centre; all five are filled in onGlobalLayout and read by openSetting, closeSetting and the
     * theme guide mask.
     */
    private float[] soundIconLocation = new float[2];
    private float[] themeIconLocation = new float[2];
    private float[] syncIconLocation = new float[2];
    private float[] cacheIconLocation = new float[2];
    private float[] aboutIconLocation = new float[2];

    /**
     * Starts true so taps and back are ignored until the entrance animation clears it at 800 ms;
     * openSetting and closeSetting set it again and clear it once the fan is halfway.
     */
    private boolean mDoingAnimate = true;
    /**
     * True from the confirm tap in the clear-cache dialog until cleanCache posts its result back
     * to the UI thread; it blocks all clicks, back, and a second clean.
     */
    private boolean mDoingClean = false;
    /**
     * Set when the exit fade starts in onBackPressed and reset in finish, so nothing is handled
     * while the menu is fading out.
     */
    private boolean mDoingFinish = false;
    /**
     * Whether the setting fan is out; when true the navigation targets refuse taps, when false the
     * five setting icons refuse taps.
     */
    private boolean mSettingOpened = false;

    private GuideMenuThemeView mGuideMenuTheme;
    private FrameLayout flFeedbackGuide;
    private RelativeLayout rlQuestion;
    private View allDataCloseIv;
    private ImageView ivSmallBellf;
    private View frDiaocha;
    private ImageView ivIKnow;
    private ImageView ivFeedback;
    private ImageView ivBg;
    private RelativeLayout rlRoot;
    private TextView tvAgree;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, since initView looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_menu);
        initView();
        // Posts a ThemeChangedEvent with false on the EventBus; finish posts the same event with
        // true, so the two bracket the life of the menu.
        EventBus.getDefault().post(new ThemeController.ThemeChangedEvent(1000, false));
        // The feedback guide overlay stays hidden once a tap on ivIKnow has stored FEEDBACK_GUIDE
        // as true.
        if (!CommonHelpKt.findPreference("FEEDBACK_GUIDE", false)) {
            flFeedbackGuide.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        // Looks up and wires every view, hides the menu icons at alpha 0, then queues the entrance
        // animation and sets up the bell and the theme guide.
        mIconNotification = (ImageView) findViewById(R.id.layout_menu_notification);
        mBgView = findViewById(R.id.layout_menu_bg);
        mMenuAll = (ImageView) findViewById(R.id.layout_menu_all);
        mMenuTopic = (ImageView) findViewById(R.id.layout_menu_topic);
        mMenuCollect = (ImageView) findViewById(R.id.layout_menu_collect);
        mMenuSetting = (ImageView) findViewById(R.id.layout_menu_setting_txt);
        mMenuSettingIcon = (ImageView) findViewById(R.id.layout_menu_setting_icon);
        mMenuSettingSound = (ImageView) findViewById(R.id.layout_menu_setting_sound_icon);
        mMenuSettingTheme = (ImageView) findViewById(R.id.layout_menu_setting_theme_icon);
        mMenuSettingSync = (ImageView) findViewById(R.id.layout_menu_setting_sync_icon);
        mMenuSettingCache = (ImageView) findViewById(R.id.layout_menu_setting_cache_icon);
        mMenuSettingAbout = (ImageView) findViewById(R.id.layout_menu_setting_about_icon);
        rlQuestion = (RelativeLayout) findViewById(R.id.rl_question);
        allDataCloseIv = findViewById(R.id.iv_close);
        ivSmallBellf = findViewById(R.id.iv_small_bell);
        frDiaocha = findViewById(R.id.fr_diaocha);
        flFeedbackGuide = findViewId(R.id.flFeedbackGuide);
        ivIKnow = findViewId(R.id.ivIKnow);
        ivFeedback = findViewId(R.id.ivFeedback);
        ivBg = findViewId(R.id.iv_bg);
        rlRoot = findViewId(R.id.rlRoot);
        tvAgree = findViewId(R.id.tvAgree);

        // Every tappable view shares this activity as listener, so all gating by the busy flags
        // happens in one place in onClick.
        mBgView.setOnClickListener(this);
        mMenuAll.setOnClickListener(this);
        mMenuTopic.setOnClickListener(this);
        mMenuCollect.setOnClickListener(this);
        mMenuSetting.setOnClickListener(this);
        mMenuSettingIcon.setOnClickListener(this);

        mMenuSettingSound.setOnClickListener(this);
        mMenuSettingTheme.setOnClickListener(this);
        mMenuSettingSync.setOnClickListener(this);
        mMenuSettingCache.setOnClickListener(this);
        mMenuSettingAbout.setOnClickListener(this);

        allDataCloseIv.setOnClickListener(this);

        ivSmallBellf.setOnClickListener(this);
        frDiaocha.setOnClickListener(this);

        ivIKnow.setOnClickListener(this);
        ivFeedback.setOnClickListener(this);
        tvAgree.setOnClickListener(this);

        // All icons start fully transparent so the timed fades in showAnimation run from 0; the
        // five setting icons stay at 0 until the openSetting update listener raises them.
        mMenuTopic.setAlpha(0);
        mMenuAll.setAlpha(0);
        mMenuCollect.setAlpha(0);
        mMenuSetting.setAlpha(0);
        mMenuSettingIcon.setAlpha(0);
        mMenuSettingSound.setAlpha(0);
        mMenuSettingTheme.setAlpha(0);
        mMenuSettingSync.setAlpha(0);
        mMenuSettingCache.setAlpha(0);
        mMenuSettingAbout.setAlpha(0);
        tvAgree.setAlpha(0);

        tvAgree.setTypeface(TypefaceUtil.TYPEFACE_HYXinRenWenSongW);
        // Layout may changed in onGlobalLayout, so we calculate layout after
        // the global layout stage is finished.
        mBgView.getRootView()
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // The listener is never removed, so it runs on each global layout pass and the
                    // centre and fan positions always follow the latest layout. Setting new layout
                    // params on the gear icon here can itself request another layout pass.
                    @Override
                    public void onGlobalLayout() {
                        // calculate setting center point
                        int menuHeight = mMenuSetting.getHeight();
                        RelativeLayout.LayoutParams settingIconParams =
                                (RelativeLayout.LayoutParams) mMenuSettingIcon.getLayoutParams();
                        // Worked example with a 200 px settings text image on a density-3 screen:
                        // height is 200 × 0.55 = 110 px and bottom margin is 200 × 0.31 + 20 × 3 =
                        // 62 + 60 = 122 px.
                        settingIconParams.height = (int) (menuHeight * heightScale);
                        settingIconParams.bottomMargin =
                                (int) (menuHeight * marginBottomScale + 20 * AppInfo.SCREEN_DENSITY);
                        mMenuSettingIcon.setLayoutParams(settingIconParams);

                        // Half the width and height is added to the left and top edges, so this is
                        // the gear centre relative to its parent, the same space the fan icons are
                        // moved in.
                        mSettingCenterX = mMenuSettingIcon.getLeft() + mMenuSettingIcon.getWidth() / 2;
                        mSettingCenterY = mMenuSettingIcon.getTop() + mMenuSettingIcon.getHeight() / 2;

                        // calculate location 1
                        soundIconLocation[0] = (float) (mSettingCenterX - mSettingRadius * Math.cos(0));
                        soundIconLocation[1] = (float) (mSettingCenterY - mSettingRadius * Math.sin(0));

                        // calculate location 2
                        themeIconLocation[0] = (float) (mSettingCenterX - mSettingRadius * Math.cos(Math.PI / 4));
                        themeIconLocation[1] = (float) (mSettingCenterY - mSettingRadius * Math.sin(Math.PI / 4));

                        // calculate location 3
                        syncIconLocation[0] = (float) (mSettingCenterX - mSettingRadius * Math.cos(Math.PI / 2));
                        syncIconLocation[1] = (float) (mSettingCenterY - mSettingRadius * Math.sin(Math.PI / 2));

                        // calculate location 4
                        cacheIconLocation[0] =
                                (float) (mSettingCenterX - mSettingRadius * Math.cos(Math.PI * 3 / 4));
                        cacheIconLocation[1] =
                                (float) (mSettingCenterY - mSettingRadius * Math.sin(Math.PI * 3 / 4));

                        // calculate location 5
                        aboutIconLocation[0] = (float) (mSettingCenterX - mSettingRadius * Math.cos(Math.PI));
                        // Math.sin(Math.PI) is a tiny nonzero double rather than exactly 0, so
                        // this y is cy to within rounding.
                        aboutIconLocation[1] = (float) (mSettingCenterY - mSettingRadius * Math.sin(Math.PI));
                    }
                });
        // Sets the sound and theme icons from the current global state before they can ever be
        // shown.
        resetSoundIco();
        resetThemeState();
        //进入动画
        ivFeedback.post(new Runnable() {
            @Override
            public void run() {
                showAnimation();
            }
        });
        //初始化通知
        initNotification();
        //初始化引导
        initGuide();
    }

    private void initGuide() {
        mGuideMenuTheme = (GuideMenuThemeView) findViewById(R.id.layout_menu_guide);
    }

    /**
     * The listener is added before the count is loaded, so any change the load reports reaches
     * onNotificationCountChanged or onUnreadCountChanged and refreshes the bell.
     */
    private void initNotification() {
        // 监听变化
        NotificationManagerCustom.get().addNotificationCountChangedListener(this);
        // 初始化提醒数量
        NotificationManagerCustom.get().loadNotificationCount();
        // 初始化提醒按钮，延时后动画显示
        initNotificationIco();
        mIconNotification.setOnClickListener(this);
    }

    /**
     * Three outcomes: no notifications hides the bell; notifications with none unread show the
     * still first frame; unread ones show the animated bell and start it. The cast assumes
     * ico_bell_animation inflates as an AnimationDrawable. Called again from closeSetting and both
     * listener callbacks, so each call replays the 400 ms fade-in.
     */
    private void initNotificationIco() {
        // 初始化通知图标
        if (!NotificationManagerCustom.get().hasNotification()) {
            mIconNotification.setVisibility(View.GONE);
        } else {
            if (!NotificationManagerCustom.get().hasUnreadNotification()) {
                mIconNotification.setImageResource(R.drawable.ico_bell_animation1);
            } else {
                mIconNotification.setImageResource(R.drawable.ico_bell_animation);
                ((AnimationDrawable) (mIconNotification.getDrawable())).start();
            }
            // Shown only 200 ms later, once the new image is set, and then faded in from 0.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 换完图标再显示
                    mIconNotification.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(mIconNotification, "alpha", 0, 1).setDuration(400).start();
                }
            }, 200);
        }
    }

    // 入场动画
    private void showAnimation() {
        /**
         * 动画顺序：
         * 背景 —— 下滑 ——> 图标淡入
         */
        ObjectAnimator.ofFloat(mBgView, "alpha", 0, 0.93f).setDuration(300).start();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator.ofFloat(mMenuTopic, "alpha", 0, 1).setDuration(400).start();
            }
        }, 200);
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator.ofFloat(mMenuAll, "alpha", 0, 1).setDuration(400).start();
            }
        }, 400);
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator.ofFloat(mMenuCollect, "alpha", 0, 1).setDuration(400).start();
            }
        }, 600);
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimatorSet as = new AnimatorSet();
                as.playTogether(
                        ObjectAnimator.ofFloat(mMenuSetting, "alpha", 0, 1),
                        ObjectAnimator.ofFloat(mMenuSettingIcon, "alpha", 0, 1));
                as.setDuration(400);
                as.start();
                // Input is accepted from the moment the last fade starts, at 800 ms, while that
                // fade still runs until about 1200 ms.
                mDoingAnimate = false;
            }
        }, 800);
        // A zero-duration platform animator moves ivFeedback up by its own height at once so it
        // starts above its slot; the platform ObjectAnimator is used because these
        // PropertyValuesHolder objects come from android.animation.
        PropertyValuesHolder vTransY =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -1f * ivFeedback.getHeight());
        android.animation.ObjectAnimator.ofPropertyValuesHolder(ivFeedback, vTransY).setDuration(0).start();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // At 200 ms it drops back over 1000 ms through −h, 0, −0.07h, 0, a small bounce;
                // with h = 300 px that is −300, 0, −21, 0.
                PropertyValuesHolder vTransY =
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                                -1f * ivFeedback.getHeight(), 0,
                                -0.07f * ivFeedback.getHeight(), 0
                        );
                android.animation.ObjectAnimator.ofPropertyValuesHolder(ivFeedback, vTransY).setDuration(1000).start();
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {

        // Each early return, and the normal exit at the end, reports the click to
        // SensorsDataAutoTrackHelper exactly once, so ignored taps are still recorded.
        if (mDoingAnimate || mDoingClean || mDoingFinish) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.layout_menu_notification:
                // 设置打开时不允许跳转
                if (mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                App.playSound(App.mClickSound);
                ActivityManager.start(this, NotificationAction.class);
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                break;

            // A tap on the dimmed background is treated exactly like the back key, including its
            // guide and busy checks.
            case R.id.layout_menu_bg:
                onBackPressed();
                break;
            case R.id.layout_menu_all:
                // 设置打开时不允许跳转
                if (mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                App.playSound(App.mClickSound);
                ActivityManager.start(this, SearchAction.class);
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                MobclickAgent.onEvent(this, "Um_Key_functionName", "搜索");
                break;

            case R.id.layout_menu_topic:
                // 设置打开时不允许跳转
                if (mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                App.playSound(App.mClickSound);
                ActivityManager.start(this, TopicAction.class);
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                MobclickAgent.onEvent(this, "Um_Key_functionName", "专题");
                break;

            case R.id.layout_menu_collect:
                // 设置打开时不允许跳转
                if (mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                App.playSound(App.mClickSound);
                ActivityManager.start(this, CollectionAction.class);
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                MobclickAgent.onEvent(this, "Um_Key_functionName", "收藏");
                break;

            // Both the text image and the gear icon toggle the fan.
            case R.id.layout_menu_setting_txt:
            case R.id.layout_menu_setting_icon:
                App.playSound(App.mClickSound);
                onSettingClick();
                MobclickAgent.onEvent(this, "Um_Key_functionName", "设置");
                break;

            case R.id.layout_menu_setting_sound_icon:
                if (!mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Flips the global App.ALARM_SOUND, refreshes the icon and writes the new value to
                // the alarm_sound preference with an immediate commit.
                App.ALARM_SOUND = !App.ALARM_SOUND;
                App.playSound(App.mClickSound);
                resetSoundIco();
                SharePreferenceManager.put("alarm_sound", App.ALARM_SOUND);
                SharePreferenceManager.commit();
                break;

            case R.id.layout_menu_setting_theme_icon:
                if (!mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                App.playSound(App.mClickSound);
                // Advances the ThemeController to its next state and then redraws the icon from
                // whatever state the controller now reports.
                ThemeController.get().changeToNextState();
                resetThemeState();
                break;

            case R.id.layout_menu_setting_cache_icon:
                if (!mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                App.playSound(App.mClickSound);
                // The dialog content is rebuilt before each show, so the checkbox starts from its
                // layout default every time.
                initClearImageDialog();
                mClearImageDialogBuilder.show();
                break;

            case R.id.layout_menu_setting_sync_icon:
                if (!mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                App.playSound(App.mClickSound);
                // Opens the login screen when no user is stored in App.user and the user screen
                // otherwise.
                if (App.user == null) {
                    ActivityManager.start(this, LoginAction.class);
                } else {
                    ActivityManager.start(this, UserAction.class);
                }
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                break;

            case R.id.layout_menu_setting_about_icon:
                if (!mSettingOpened) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                App.playSound(App.mClickSound);
                ActivityManager.start(this, AboutAction.class);
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                break;
            // Not gated by mSettingOpened; it hides the question panel and frDiaocha and makes the
            // background visible.
            case R.id.iv_close:
                rlQuestion.setVisibility(View.GONE);
                mBgView.setVisibility(View.VISIBLE);
                frDiaocha.setVisibility(View.GONE);
                break;
            // Goes through toFeedback, which does its own mSettingOpened check and returns without
            // starting anything while the fan is out.
            case R.id.ivFeedback: {
                toFeedback();
                break;
            }
            case R.id.ivIKnow: {
                // Storing true keeps onCreate from showing the feedback guide on later visits.
                CommonHelpKt.putPreference("FEEDBACK_GUIDE", true);
                flFeedbackGuide.setVisibility(View.GONE);
                break;
            }
            // tvAgree is made visible by openSetting and hidden by closeSetting.
            case R.id.tvAgree: {
                toAgree();
                break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void toFeedback() {
        // A silent return: unlike the navigation cases there is no sound and no slide-in
        // transition on either path.
        if (mSettingOpened) return;
        Intent i = new Intent();
        i.setClass(this, CreateFeedback.class);
        startActivity(i);
    }

    /**
     * Starts the protocol screen with the default window transition, unlike the navigation cases
     * that override it with a slide from the bottom.
     */
    private void toAgree() {
        Intent i = new Intent();
        i.setClass(this, UserProtocolAction.class);
        startActivity(i);
    }

    private void resetSoundIco() {
        // Mirrors App.ALARM_SOUND; called at startup and after every toggle so the icon never lags
        // the stored value.
        if (App.ALARM_SOUND) {
            mMenuSettingSound.setImageResource(R.drawable.ico_menu_sound_on);
        } else {
            mMenuSettingSound.setImageResource(R.drawable.ico_menu_sound_off);
        }
    }

    private void resetThemeState() {
        // Only AUTO, DARK and WHITE set an image; any other state leaves the current image in
        // place.
        switch (ThemeController.get().getState()) {
            case AUTO:
                mMenuSettingTheme.setImageResource(R.drawable.ico_menu_theme_state_auto);
                break;
            case DARK:
                mMenuSettingTheme.setImageResource(R.drawable.ico_menu_theme_state_dark);
                break;
            case WHITE:
                mMenuSettingTheme.setImageResource(R.drawable.ico_menu_theme_state_white);
                break;
        }
    }

    private void onSettingClick() {
        // open / close setting
        mSettingOpened = !mSettingOpened;
        if (mSettingOpened) {
            // open setting
            openSetting();
        } else {
            closeSetting();
        }
    }

    private void openSetting() {
        // Blocks input until the update listener below sees the fan at least halfway.
        mDoingAnimate = true;
        tvAgree.setVisibility(View.VISIBLE);
        AnimatorSet as = new AnimatorSet();
        // Background deepens from 0.93 to 0.99, navigation icons and tvAgree drop to 0.8 and
        // ivFeedback to 0.1, all over 300 ms; closeSetting plays the exact reverse of these
        // values.
        as.playTogether(
                // 加深背景
                ObjectAnimator.ofFloat(mBgView, "alpha", 0.93f, 0.99f),
                // 淡化导航图标.
                ObjectAnimator.ofFloat(mMenuAll, "alpha", 1, 0.8f),
                ObjectAnimator.ofFloat(mMenuTopic, "alpha", 1, 0.8f),
                ObjectAnimator.ofFloat(mMenuCollect, "alpha", 1, 0.8f),
                ObjectAnimator.ofFloat(ivFeedback, "alpha", 1, 0.1f),
                ObjectAnimator.ofFloat(tvAgree, "alpha", 1, 0.8f)
        );
        as.setDuration(300);
        as.start();
        // 设置按钮旋转
        ObjectAnimator a =
                ObjectAnimator.ofFloat(mMenuSettingIcon, "rotation", 0, 70).setDuration(300);
        a.setInterpolator(new AccelerateInterpolator());
        a.start();

        // Each path runs in a straight line from the gear centre to one fan point, so all five
        // icons leave from under the gear.
        Path pathSound = new Path();
        pathSound.moveTo(mSettingCenterX, mSettingCenterY);
        pathSound.lineTo(soundIconLocation[0], soundIconLocation[1]);

        Path pathTheme = new Path();
        pathTheme.moveTo(mSettingCenterX, mSettingCenterY);
        pathTheme.lineTo(themeIconLocation[0], themeIconLocation[1]);

        Path pathSync = new Path();
        pathSync.moveTo(mSettingCenterX, mSettingCenterY);
        pathSync.lineTo(syncIconLocation[0], syncIconLocation[1]);

        Path pathCache = new Path();
        pathCache.moveTo(mSettingCenterX, mSettingCenterY);
        pathCache.lineTo(cacheIconLocation[0], cacheIconLocation[1]);

        Path pathAbout = new Path();
        pathAbout.moveTo(mSettingCenterX, mSettingCenterY);
        pathAbout.lineTo(aboutIconLocation[0], aboutIconLocation[1]);

        PathAnim.create(pathSound)
                .anim(mMenuSettingSound)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        PathAnim.create(pathTheme)
                .anim(mMenuSettingTheme)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        PathAnim.create(pathSync)
                .anim(mMenuSettingSync)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        PathAnim.create(pathCache)
                .anim(mMenuSettingCache)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        // All five path animations share the same 300 ms duration and interpolator, so only this
        // one carries listeners and its fraction drives the alpha of all five icons at once.
        PathAnim.create(pathAbout)
                .anim(mMenuSettingAbout)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float alpha = animation.getAnimatedFraction();
                        mMenuSettingSound.setAlpha(alpha);
                        mMenuSettingTheme.setAlpha(alpha);
                        mMenuSettingSync.setAlpha(alpha);
                        mMenuSettingCache.setAlpha(alpha);
                        mMenuSettingAbout.setAlpha(alpha);
                        // From the first frame at or past halfway onward, the navigation icons
                        // switch to their blur images, the bell is hidden, and input is accepted
                        // again before the fan fully arrives.
                        if (alpha >= 0.5f) {
                            mMenuAll.setImageResource(R.drawable.ico_menu_all_blur);
                            mMenuTopic.setImageResource(R.drawable.ico_menu_topic_blur);
                            mMenuCollect.setImageResource(R.drawable.ico_menu_collect_blur);
                            mIconNotification.setVisibility(View.INVISIBLE);
                            mDoingAnimate = false;
                        }
                    }
                })
                .addListener(
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            // The day/night guide is anchored on themeIconLocation, where the theme icon
                            // lands. It is shown on both end and cancel, so an interrupted
                            // animation still shows it.
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The guide is shown only while DAY_NIGHT_GUIDE is not true; its
                                // mask is centred on the theme icon with an 80 dp radius converted
                                // to pixels.
                                if (!(CommonHelpKt.findPreference("DAY_NIGHT_GUIDE", false))) {
                                    mGuideMenuTheme.setMaskCenterAndRadius(themeIconLocation[0], themeIconLocation[1], DisplayUtil.dp2px(80f));
                                    mGuideMenuTheme.show();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                if (!(CommonHelpKt.findPreference("DAY_NIGHT_GUIDE", false))) {
                                    mGuideMenuTheme.setMaskCenterAndRadius(themeIconLocation[0], themeIconLocation[1], DisplayUtil.dp2px(80f));
                                    mGuideMenuTheme.show();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        })
                .start();
    }

    private void closeSetting() {
        // Callers set mSettingOpened to false before calling, so by the time this runs the
        // navigation targets are already allowed again once mDoingAnimate clears.
        mDoingAnimate = true;
        tvAgree.setVisibility(View.GONE);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(
                // 恢复背景
                ObjectAnimator.ofFloat(mBgView, "alpha", 0.99f, 0.93f),
                // 恢复导航图标.
                ObjectAnimator.ofFloat(mMenuAll, "alpha", 0.8f, 1),
                ObjectAnimator.ofFloat(mMenuTopic, "alpha", 0.8f, 1),
                ObjectAnimator.ofFloat(mMenuCollect, "alpha", 0.8f, 1),
                ObjectAnimator.ofFloat(ivFeedback, "alpha", 0.1f, 1),
                ObjectAnimator.ofFloat(tvAgree, "alpha", 0.8f, 1)
        );
        as.setDuration(300);
        as.start();
        // 设置按钮回正
        ObjectAnimator a =
                ObjectAnimator.ofFloat(mMenuSettingIcon, "rotation", 70, 0).setDuration(300);
        a.setInterpolator(new AccelerateInterpolator());
        a.start();

        // Each path now runs from the icon's fan point back to the gear centre, the reverse of
        // openSetting.
        Path pathSound = new Path();
        pathSound.moveTo(soundIconLocation[0], soundIconLocation[1]);
        pathSound.lineTo(mSettingCenterX, mSettingCenterY);

        Path pathTheme = new Path();
        pathTheme.moveTo(themeIconLocation[0], themeIconLocation[1]);
        pathTheme.lineTo(mSettingCenterX, mSettingCenterY);

        Path pathSync = new Path();
        pathSync.moveTo(syncIconLocation[0], syncIconLocation[1]);
        pathSync.lineTo(mSettingCenterX, mSettingCenterY);

        Path pathCache = new Path();
        pathCache.moveTo(cacheIconLocation[0], cacheIconLocation[1]);
        pathCache.lineTo(mSettingCenterX, mSettingCenterY);

        Path pathAbout = new Path();
        pathAbout.moveTo(aboutIconLocation[0], aboutIconLocation[1]);
        pathAbout.lineTo(mSettingCenterX, mSettingCenterY);

        PathAnim.create(pathSound)
                .anim(mMenuSettingSound)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        PathAnim.create(pathTheme)
                .anim(mMenuSettingTheme)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        PathAnim.create(pathSync)
                .anim(mMenuSettingSync)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        PathAnim.create(pathCache)
                .anim(mMenuSettingCache)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        PathAnim.create(pathAbout)
                .anim(mMenuSettingAbout)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Alpha counts down as 1 minus the fraction, so the icons fade out while
                        // moving in.
                        float alpha = 1 - animation.getAnimatedFraction();
                        mMenuSettingSound.setAlpha(alpha);
                        mMenuSettingTheme.setAlpha(alpha);
                        mMenuSettingSync.setAlpha(alpha);
                        mMenuSettingCache.setAlpha(alpha);
                        mMenuSettingAbout.setAlpha(alpha);
                        // From halfway on it restores the normal navigation images and calls
                        // initNotificationIco, which brings back the bell hidden in openSetting,
                        // then accepts input again.
                        if (alpha <= 0.5f) {
                            mMenuAll.setImageResource(R.drawable.ic_search);
                            mMenuTopic.setImageResource(R.drawable.ico_menu_topic);
                            mMenuCollect.setImageResource(R.drawable.ico_menu_collect);
                            initNotificationIco();
                            mDoingAnimate = false;
                        }
                    }
                })
                .start();
    }

    private void initClearImageDialog() {
        // The NiftyDialogBuilder comes from its getInstance factory and is kept, while the custom
        // view below is inflated fresh on every call.
        if (mClearImageDialogBuilder == null) {
            mClearImageDialogBuilder = NiftyDialogBuilder.getInstance(this);
        }
        Typeface typeface = TypefaceUtil.TYPEFACE_FZ;
        View view = LayoutInflater.from(this).inflate(R.layout.item_clear_cache, null);
        TextView tipTv = (TextView) view.findViewById(R.id.item_clear_cache_tv);
        tipTv.setTypeface(typeface);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_clear_cache_checkbox);

        // A dialog colour with zero alpha leaves only the custom view and the confirm button
        // visible; title and message are null, and a touch outside cancels.
        mClearImageDialogBuilder
                .withTitle(null)
                .withDialogColor(0x00FFFFFF)
                .withMessage(null)
                .setCustomView(view, this)
                .isCancelableOnTouchOutside(true)
                .withDuration(300)
                .withEffect(Effectstype.Fadein)
                .withButton1TextFace(getString(R.string.confirm_clear), typeface)
                .withButton1TextSize(20)
                .withButtonDrawable(R.drawable.btn_yellow_selector)
                .setButton1Click(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The flag stops a second confirm from starting another clean; the
                                // circle and progress bar appear and the completed mark hides
                                // until cleanCache reports back. The dialog is dismissed either
                                // way.
                                if (!mDoingClean) {
                                    mDoingClean = true;

                                    findViewById(R.id.layout_menu_circle).setVisibility(View.VISIBLE);
                                    findViewById(R.id.layout_menu_progressbar).setVisibility(View.VISIBLE);
                                    findViewById(R.id.layout_menu_completed).setVisibility(View.GONE);

                                    ThreadScheduler.get()
                                            .runOnWorkThread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The checkbox is passed along, so its state is read
                                                            // on the worker thread when cleanCache reaches the
                                                            // download step.
                                                            cleanCache(checkBox);
                                                        }
                                                    });
                                }

                                mClearImageDialogBuilder.dismiss();

                                SensorsDataAutoTrackHelper.trackViewOnClick(v);

                            }
                        })
                .setButton2Click(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The second button only dismisses; nothing is cleaned and no flag
                                // changes.
                                mClearImageDialogBuilder.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);

                            }
                        });
    }

    private void cleanCache(final CheckBox checkBox) {
        // Runs on the worker thread: image disk and memory caches are cleared first, then the app
        // cache via Tools.clearAllCache, then downloads are removed with the inverse of the
        // checkbox.
        x.image().clearCacheFiles();
        x.image().clearMemCache();
        Tools.clearAllCache(this);
        try {
            DownloadManager.getInstance().removeAllDownload(!checkBox.isChecked());
        } catch (DbException e) {
            e.printStackTrace();
        }

        App.Companion.retrieveImageFromAssets();

        // Views and flags are touched only back on the UI thread: the flag clears, the progress
        // bar swaps for the completed mark, and the circle hides 1200 ms later via
        // mIconNotification's message queue.
        ThreadScheduler.get()
                .runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                mDoingClean = false;
                                findViewById(R.id.layout_menu_progressbar).setVisibility(View.GONE);
                                findViewById(R.id.layout_menu_completed).setVisibility(View.VISIBLE);
                                mIconNotification.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                findViewById(R.id.layout_menu_circle).setVisibility(View.GONE);
                                            }
                                        },
                                        1200);

                                // 广播缓存已清理
                                sendBroadcast(new Intent("clear_cache_action"));
                            }
                        });
    }

    @Override
    public void onBackPressed() {
        // While the day/night guide is showing and has not been marked as seen, back does nothing,
        // so the guide cannot be skipped with the back key.
        if (!(CommonHelpKt.findPreference("DAY_NIGHT_GUIDE", false)) && mGuideMenuTheme.getVisibility() == View.VISIBLE) {
            return;
        }
        // The busy flags are checked after the guide, so a back press during any animation, clean
        // or exit fade is dropped.
        if (mDoingAnimate || mDoingClean || mDoingFinish) {
            return;
        }
        // With the fan out, back only folds it; a second back is needed to leave the menu.
        if (mSettingOpened) {
            mSettingOpened = false;
            closeSetting();
        } else {
            // The exit sets mDoingFinish first so every tap and back is dropped while the 300 ms
            // fade runs; finish is called only from onAnimationEnd.
            mDoingFinish = true;
            App.Companion.playSound(App.mBackSound);
            AnimatorSet as = new AnimatorSet();
            // Fades the background from 0.93, plus the bell, the navigation icons, the settings
            // text, the gear and ivFeedback, to 0 together.
            as.playTogether(
                    // 隐藏背景
                    ObjectAnimator.ofFloat(mBgView, "alpha", 0.93f, 0),
                    ObjectAnimator.ofFloat(mIconNotification, "alpha", 1, 0),
                    // 隐藏导航图标.
                    ObjectAnimator.ofFloat(mMenuAll, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(mMenuTopic, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(mMenuCollect, "alpha", 1, 0),
                    // 隐藏设置按钮,下方图标
                    ObjectAnimator.ofFloat(mMenuSetting, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(mMenuSettingIcon, "alpha", 1, 0),

                    ObjectAnimator.ofFloat(ivFeedback, "alpha", 1, 0)
            );
            as.setDuration(300);
            as.addListener(
                    new Animator.AnimatorListener() {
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
            as.start();
        }
    }

    @Override
    public void finish() {
        // Listener removal happens here as well as in onDestroy, so this activity is unregistered
        // from NotificationManagerCustom as soon as it finishes.
        EventBus.getDefault().post(new ThemeController.ThemeChangedEvent(1000, true));
        // Resets the flag set by the exit path in onBackPressed, which reaches here through
        // onAnimationEnd.
        mDoingFinish = false;
        NotificationManagerCustom.get().removeNotificationCountChangeListener(this);
        super.finish();
        // Turns off the default window animation, since the menu has already faded itself out.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        // The listener is removed here too, so it is detached even when the activity is destroyed
        // without going through finish.
        NotificationManagerCustom.get().removeNotificationCountChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onNotificationCountChanged() {
        // Both callbacks simply rebuild the bell from the current counts and replay its fade-in.
        initNotificationIco();
    }

    @Override
    public void onUnreadCountChanged() {
        initNotificationIco();
    }
}
