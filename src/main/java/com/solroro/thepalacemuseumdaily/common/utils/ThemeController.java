package com.solroro.thepalacemuseumdaily.common.utils;

import android.content.res.Configuration;

import com.evlalor.common.manager.SharePreferenceManager;
import com.solroro.thepalacemuseumdaily.App;

import org.greenrobot.eventbus.EventBus;

/**
 * 日间/夜间主题: 跟随系统(AUTO)、日间(WHITE)、夜间(DARK)三种状态, 保存在偏好设置里。
 */
public class ThemeController {

    /** 主题设置的状态 */
    public enum State {
        AUTO, WHITE, DARK
    }

    /** 实际显示的主题 */
    public enum Theme {
        WHITE, DARK
    }

    /** State of the event posted when the theme setting changes (1000 is the screens' timer pause/resume). */
    public static final int STATE_THEME_CHANGED = 1;

    /**
     * 主题修改的消息. State 1000: an overlay opened (isTimer false) or closed (isTimer true).
     */
    public static class ThemeChangedEvent {
        public int State;
        public boolean isTimer;

        public ThemeChangedEvent(int state, boolean isTimer) {
            this.State = state;
            this.isTimer = isTimer;
        }
    }

    private static final String KEY_THEME_STATE = "theme_state";

    private static ThemeController sInstance;

    private State mState;

    public static synchronized ThemeController get() {
        if (sInstance == null) {
            sInstance = new ThemeController();
        }
        return sInstance;
    }

    private ThemeController() {
        String saved = SharePreferenceManager.get(KEY_THEME_STATE, State.AUTO.name());
        try {
            mState = State.valueOf(saved);
        } catch (IllegalArgumentException e) {
            mState = State.AUTO;
        }
    }

    public State getState() {
        return mState;
    }

    /**
     * The theme shown: WHITE or DARK as set, or the system's night mode while following the system.
     */
    public Theme getTheme() {
        switch (mState) {
            case WHITE:
                return Theme.WHITE;
            case DARK:
                return Theme.DARK;
            default:
                int night = App.getInstance().getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK;
                return night == Configuration.UI_MODE_NIGHT_YES ? Theme.DARK : Theme.WHITE;
        }
    }

    /** 切换到下一个状态: AUTO -> WHITE -> DARK -> AUTO */
    public void changeToNextState() {
        State[] states = State.values();
        changeToNextState(states[(mState.ordinal() + 1) % states.length]);
    }

    /** 切换到指定状态, 保存并通知 */
    public void changeToNextState(State state) {
        mState = state;
        SharePreferenceManager.put(KEY_THEME_STATE, state.name());
        SharePreferenceManager.commit();
        EventBus.getDefault().post(new ThemeChangedEvent(STATE_THEME_CHANGED, false));
    }
}
