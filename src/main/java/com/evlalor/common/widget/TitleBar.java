/*
 * A title bar view inflated from its own layout, with left and right slots that each show text or
 * an icon, and a centre title box. Clicks on the left slot, right slot and title box all go to one
 * internal listener that picks the matching TitleOnClickListener by view id and then reports the
 * click for tracking. setTitle measures the title and widens the title box for long text, capped
 * so it stays clear of the side buttons.
 */
package com.evlalor.common.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalor.common.R;
import com.evlalor.common.utils.AppInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class TitleBar extends LinearLayout {
	private TitleOnClickListener mLeftListener;
	private TitleOnClickListener mRightListener;
	//标题的点击
	private TitleOnClickListener mTitleListener;
	private float mTitleTextMaxWidth;
	private float mTitleTextWidth;
	//标题布局,用于设置标题旁边的view;
	private LinearLayout mTitleBox;
	private TextView mTitleText;
	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_title_bar, this);
		mTitleBox = (LinearLayout) findViewById(R.id.title_title_box);
		//标题的最大宽度，屏幕宽度减去左右按钮的宽度
		mTitleText = (TextView) findViewById(R.id.title_title);
		// With screen width 1080 and density 3 this gives 1080 - 525 = 555 px, and the resize
		// threshold below becomes 405 px.
		mTitleTextMaxWidth = AppInfo.SCREEN_WIDTH - AppInfo.SCREEN_DENSITY * 175;
		// Titles narrower than this many pixels keep the layout's own widths; only wider ones
		// trigger resizing.
		mTitleTextWidth = 135 * AppInfo.SCREEN_DENSITY;
	}

	public void setRightVisibility(int visibility) {
		findViewById(R.id.title_right).setVisibility(visibility);
	}

	public void setLeftVisibility(int visibility) {
		findViewById(R.id.title_left).setVisibility(visibility);
	}

	//检测当前的view的宽度是否过宽文字不适合显示；
	//将文字由居中显示调整为在靠左的位置；
	public void setTitle(String title) {

		//防止有的人传null;
		if (TextUtils.isEmpty(title)) {
			title = "";
		}

		TextPaint textPaint = new TextPaint();
		textPaint.setTextAlign(Paint.Align.LEFT);
		//获取文字的长度
		textPaint.setTextSize(mTitleText.getTextSize());
		float textLength = StaticLayout.getDesiredWidth(title, textPaint);

		// At density 3 and width 1080, a 600 px title passes 405, is clamped to 555, and the box
		// becomes 555 + 75 = 630 px; a 300 px title leaves both widths as they were.
		if (textLength > mTitleTextWidth) {
			if (textLength > mTitleTextMaxWidth) {
				textLength = mTitleTextMaxWidth;
			}
			//修改mTitleBox的宽度为内容的宽度;
			ViewGroup.LayoutParams layoutParams = mTitleBox.getLayoutParams();
			//AppInfo.SCREEN_DENSITY为屏幕的比率
			layoutParams.width = (int) (textLength + 25 * AppInfo.SCREEN_DENSITY);
			//设置标题的宽度为内容充满差；
			mTitleText.getLayoutParams().width = (int) textLength;
		}

		mTitleText.setText(title);
	}

	/**
	 * 不能在布局文件中直接添加;
	 * this.title_title_box还有linearlayout
	 */
	public TextView getTitleView() {
		return ((TextView) findViewById(R.id.title_title));
	}

	/**
	 * Removes everything in the title box, including the default title TextView, so getTitleView
	 * returns null afterwards unless the new view carries that id.
	 */
	public void setTitleView(View view) {
		((LinearLayout) findViewById(R.id.title_title_box)).removeAllViews();
		((LinearLayout) findViewById(R.id.title_title_box)).addView(view);
	}

	/**
	 * Null or empty text is ignored and leaves the slot as it is; otherwise the text view replaces
	 * the icon.
	 */
	public void setRightText(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}

		((TextView) findViewById(R.id.title_right_tv)).setText(text);
		findViewById(R.id.title_right_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.title_right_iv).setVisibility(View.GONE);
	}

	/**
	 * 设置右侧的button的字体大小
	 *
	 * @param sp
	 * @param text
	 */
	public void setRightText(String text, int sp) {
		// Same as the one-argument form, plus a size that TextView.setTextSize applies in sp
		// units.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		((TextView) findViewById(R.id.title_right_tv)).setText(text);
		((TextView) findViewById(R.id.title_right_tv)).setTextSize(sp);
		findViewById(R.id.title_right_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.title_right_iv).setVisibility(View.GONE);
	}

	public void setRightIcon(int res) {
		findViewById(R.id.title_right_iv).setBackgroundResource(res);
		findViewById(R.id.title_right_tv).setVisibility(View.GONE);
		findViewById(R.id.title_right_iv).setVisibility(View.VISIBLE);
	}

	public void setLeftText(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}

		((TextView) findViewById(R.id.title_left_tv)).setText(text);
		findViewById(R.id.title_left_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.title_left_iv).setVisibility(View.GONE);
	}

	public void setLeftText(String text, int sp) {
		if (TextUtils.isEmpty(text)) {
			return;
		}

		((TextView) findViewById(R.id.title_left_tv)).setText(text);
		((TextView) findViewById(R.id.title_left_tv)).setTextSize(sp);
		findViewById(R.id.title_left_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.title_left_iv).setVisibility(View.GONE);
	}

	/**
	 * Unlike setRightIcon this only sets the background and does not hide the text view, so the
	 * slot keeps its current visibility.
	 */
	public void setLeftIcon(int res) {
		findViewById(R.id.title_left_iv).setBackgroundResource(res);
	}

	public void setTitleBackground(int res) {
		findViewById(R.id.title_title_box).setBackgroundResource(res);
	}

	/**
	 * @param res 资源
	 */
	public void setTitleRightImg(int res) {
		((ImageView) findViewById(R.id.title_title_right_iv)).setImageResource(res);
	}

	//添加左边点击事件；
	public void setLeftClickListener(TitleOnClickListener listener) {
		// Null listeners are ignored, so a listener once set cannot be cleared through this
		// method.
		if (listener == null) {
			return;
		}
		// The view gets the shared dispatcher rather than the caller's listener, which is stored
		// for the dispatcher to call.
		findViewById(R.id.title_left).setOnClickListener(this.listener);
		this.mLeftListener = listener;
	}

	public void setRightClickListener(TitleOnClickListener listener) {
		if (listener == null) {
			return;
		}
		// A right listener also makes the right slot visible, which the left and title setters do
		// not do.
		findViewById(R.id.title_right).setVisibility(View.VISIBLE);
		findViewById(R.id.title_right).setOnClickListener(this.listener);
		this.mRightListener = listener;

	}

	public void setTitleClickListener(TitleOnClickListener listener) {
		if (listener == null) {
			return;
		}
		findViewById(R.id.title_title_box).setOnClickListener(this.listener);
		this.mTitleListener = listener;

	}

	/**
	 * 用户自定义Listener；
	 */
	public interface TitleOnClickListener {
		void onClick(View v);

	}

	/**
	 * Field initializers run before the constructor body, so this is non-null by the time any
	 * setter attaches it.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// A click on any other id calls no callback but is still tracked below.
			if (v.getId() == R.id.title_left) {
				if (mLeftListener != null) {
					mLeftListener.onClick(v);
				}
			} else if (v.getId() == R.id.title_right) {
				if (mRightListener != null) {
					mRightListener.onClick(v);
				}
			} else if (v.getId() == R.id.title_title_box) {
				if (mTitleListener != null) {
					mTitleListener.onClick(v);
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};
}
