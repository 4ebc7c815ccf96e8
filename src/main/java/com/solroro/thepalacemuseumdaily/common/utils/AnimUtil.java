package com.solroro.thepalacemuseumdaily.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.solroro.thepalacemuseumdaily.common.interfaces.OnResultCallback;

/**
 * 显示/隐藏动画 of the guide overlays.
 */
public class AnimUtil {

    private static final long DURATION = 300;

    /** Fades the view in. */
    public static void showView(View view) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION).setListener(null).start();
    }

    /** Fades the view out, then hides it and reports true to the callback (if any). */
    public static void hideView(final View view, final OnResultCallback<Boolean> callback) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        }).start();
    }
}
