// Stand-in for NiftyDialogEffects (com.gitonway.lee.niftymodaldialogeffects.lib, the app's fork): a
// dialog with a title, a message, an optional custom view and up to two buttons, set up by chained calls.
package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Builds a dialog in code: a white vertical panel 300 dp wide holding a title, a message, a frame
 * for a custom view and two equal-width buttons. The title, message and buttons stay hidden until
 * they are given text, and giving null hides them again. The chained setters change these views
 * and return the same object. getInstance keeps one weakly held builder and makes a new one only
 * when the context differs or the old one was collected, so settings from an earlier chain on the
 * same context remain. On show, Fadein fades the panel in over mDuration ms, or over 700 ms while
 * mDuration is negative.
 */
public class NiftyDialogBuilder extends Dialog {

    private static WeakReference<NiftyDialogBuilder> sInstance;

    private final Context mContext;
    private final LinearLayout mPanel;
    private final TextView mTitle;
    private final TextView mMessage;
    private final FrameLayout mCustomPanel;
    private final Button mButton1;
    private final Button mButton2;
    private Effectstype mEffect;
    private int mDuration = -1;

    /** One builder per context: a second call with the same context returns the same dialog. */
    public static NiftyDialogBuilder getInstance(Context context) {
        NiftyDialogBuilder builder = sInstance == null ? null : sInstance.get();
        if (builder == null || builder.mContext != context) {
            builder = new NiftyDialogBuilder(context);
            sInstance = new WeakReference<>(builder);
        }
        return builder;
    }

    private NiftyDialogBuilder(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);
        mPanel = new LinearLayout(context);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setPadding(pad, pad, pad, pad);
        mPanel.setBackgroundColor(Color.WHITE);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setTextColor(Color.BLACK);
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.DKGRAY);
        mMessage.setPadding(0, pad / 2, 0, pad / 2);
        mCustomPanel = new FrameLayout(context);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        mButton1 = new Button(context);
        mButton2 = new Button(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(pad / 4, pad / 2, pad / 4, 0);
        buttons.addView(mButton1, lp);
        buttons.addView(mButton2, new LinearLayout.LayoutParams(lp));
        mPanel.addView(mTitle);
        mPanel.addView(mMessage);
        mPanel.addView(mCustomPanel);
        mPanel.addView(buttons);
        setContentView(mPanel, new ViewGroup.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTitle.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);
        mButton1.setVisibility(View.GONE);
        mButton2.setVisibility(View.GONE);
        setOnShowListener(dialog -> {
            if (mEffect == Effectstype.Fadein) {
                mPanel.setAlpha(0f);
                mPanel.animate().alpha(1f).setDuration(mDuration < 0 ? 700 : mDuration).start();
            }
        });
    }

    private int dp(int value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density);
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /** null hides the title. */
    public NiftyDialogBuilder withTitle(CharSequence title) {
        setText(mTitle, title);
        return this;
    }

    /** null hides the message. */
    public NiftyDialogBuilder withMessage(CharSequence message) {
        setText(mMessage, message);
        return this;
    }

    public NiftyDialogBuilder withMessage(int textResId) {
        setText(mMessage, mContext.getText(textResId));
        return this;
    }

    public NiftyDialogBuilder withMessageTextFace(CharSequence message, Typeface typeface) {
        setText(mMessage, message);
        mMessage.setTypeface(typeface);
        return this;
    }

    public NiftyDialogBuilder withMessageColor(int color) {
        mMessage.setTextColor(color);
        return this;
    }

    public NiftyDialogBuilder withDialogColor(int color) {
        mPanel.setBackgroundColor(color);
        return this;
    }

    public NiftyDialogBuilder withDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public NiftyDialogBuilder withEffect(Effectstype type) {
        mEffect = type;
        return this;
    }

    public NiftyDialogBuilder withButton1Text(CharSequence text) {
        setText(mButton1, text);
        return this;
    }

    public NiftyDialogBuilder withButton2Text(CharSequence text) {
        setText(mButton2, text);
        return this;
    }

    public NiftyDialogBuilder withButton1TextFace(CharSequence text, Typeface typeface) {
        setText(mButton1, text);
        mButton1.setTypeface(typeface);
        return this;
    }

    public NiftyDialogBuilder withButton2TextFace(CharSequence text, Typeface typeface) {
        setText(mButton2, text);
        mButton2.setTypeface(typeface);
        return this;
    }

    /** Size in sp. */
    public NiftyDialogBuilder withButton1TextSize(int size) {
        mButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    /** Background of both buttons. */
    public NiftyDialogBuilder withButtonDrawable(int resId) {
        mButton1.setBackgroundResource(resId);
        mButton2.setBackgroundResource(resId);
        return this;
    }

    public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
        mButton1.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
        mButton2.setOnClickListener(click);
        return this;
    }

    /** Shows view under the message, in place of any earlier one. */
    public NiftyDialogBuilder setCustomView(View view, Context context) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mCustomPanel.removeAllViews();
        mCustomPanel.addView(view);
        return this;
    }
}
