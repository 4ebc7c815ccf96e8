/*
 * EditText that shows a clear icon in its right compound-drawable slot only while it holds text,
 * and empties the field when a tap ends on that icon. The icon comes from the styleable drawable
 * attribute; if that is absent, it comes from the right drawable set in the layout, sized by
 * optional dimension attributes. The view watches its own text: afterTextChanged toggles the icon
 * using mShowing and mDrawables, and onTouchEvent reads the same slot to hit-test taps.
 */
package com.solroro.thepalacemuseumdaily.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.solroro.thepalacemuseumdaily.R;

public class EditTextWithDel extends androidx.appcompat.widget.AppCompatEditText implements TextWatcher {

	private Drawable defDrawable;
	private boolean mEnable = true;
	private boolean mShowing = false;
	/**
	 * Holds the left, top, right and bottom compound drawables; slot 2 holds the clear icon while
	 * it is shown and null while it is hidden.
	 */
	private Drawable[] mDrawables;
	public EditTextWithDel(Context context) {
		super(context);
		initView(context,null);
	}
	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,attrs);
	}
	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	// 第四个参数未被使用
	public EditTextWithDel(Context context,AttributeSet attrs,int attr3,int attr4){
		super(context, attrs, attr3);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		if (attrs == null) { // 代表EditTextWithDel通过java代码进行构建
			// Here the only possible icon is a right drawable that is already set; if none exists,
			// no watcher is added and slot 2 stays null, so taps are never treated as clears.
			mDrawables = getCompoundDrawables();
			if(mDrawables[2] != null) {
				defDrawable = mDrawables[2];
				defDrawable.setBounds(0,0,defDrawable.getIntrinsicWidth(),defDrawable.getIntrinsicHeight());
				if (getText().length() > 0) {
					mShowing = true;
					mDrawables[2] = defDrawable;
					setCompoundDrawables(mDrawables[0], mDrawables[1], mDrawables[2], mDrawables[3]);
				} else {
					mDrawables[2] = null;
					setCompoundDrawables(mDrawables[0], mDrawables[1], mDrawables[2], mDrawables[3]);
				}
				this.addTextChangedListener(this);
			}
			return ;
		}
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithDel);
		// Attributes are read by position in R.styleable.EditTextWithDel: 0 is the enable flag, 1
		// the icon, 3 goes into w and 2 into h, and -1 marks an unset size.
		mEnable = typedArray.getBoolean(0, true);
		if(mEnable) {
			mDrawables = getCompoundDrawables();
			defDrawable = typedArray.getDrawable(1);
			int w = typedArray.getDimensionPixelSize(3, -1);
			int h = typedArray.getDimensionPixelSize(2, -1);
			// 未设置清除图标时，使用右侧的CompoundDrawable
			if (defDrawable == null) {
				if(mDrawables[2] != null) {
					defDrawable = mDrawables[2];
					// Both sizes must be positive to override the intrinsic size; for example, w =
					// 48 with h = -1 falls back to the intrinsic bounds.
					if (w > 0 && h > 0) {
						defDrawable.setBounds(0, 0, w, h);
					} else {
						defDrawable.setBounds(0, 0, defDrawable.getIntrinsicWidth(), defDrawable.getIntrinsicHeight());
					}
					if (getText().length() > 0) {
						mShowing = true;
						mDrawables[2] = defDrawable;
						setCompoundDrawables(mDrawables[0], mDrawables[1], mDrawables[2], mDrawables[3]);
					} else {
						mDrawables[2] = null;
						setCompoundDrawables(mDrawables[0], mDrawables[1], mDrawables[2], mDrawables[3]);
					}
					this.addTextChangedListener(this);
				}
			} else {
				if(w > 0 && h > 0){
					defDrawable.setBounds(0, 0, w, h);
				}else {
					defDrawable.setBounds(0, 0, defDrawable.getIntrinsicWidth(), defDrawable.getIntrinsicHeight());
				}
				// When the text is empty, slot 2 keeps whatever right drawable the layout set
				// until the first text change.
				if (getText().length() > 0) {
					mShowing = true;
					mDrawables[2] = defDrawable;
					setCompoundDrawables(mDrawables[0], mDrawables[1], mDrawables[2], mDrawables[3]);
				}
				this.addTextChangedListener(this);
			}

		}
		// Reached only on the attribute path, because the early return above never obtained an
		// array.
		typedArray.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// MotionEvent.ACTION_UP == 1
		if(mEnable && MotionEvent.ACTION_UP == event.getAction()){
			if (mDrawables != null && mDrawables[2] != null ) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				//自定义drawable基于控件的左上角形成一次偏移,注意到当前的事件坐标是相对于整个控件的
				Rect rect = mDrawables[2].copyBounds();
				// Bounds start at (0,0), so they are moved to sit at width minus total right
				// padding and centred vertically. For example, width 400, padding 60, a 40×40 icon
				// and height 100 give x 340..380 and y 30..70.
				rect.offsetTo(getWidth() - getTotalPaddingRight(),(this.getHeight() - rect.height()) / 2);
				if(rect.contains(x,y)) {
					// Clearing fires afterTextChanged, which hides the icon; the event still goes
					// to super, so normal cursor handling runs.
					this.setText(null);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// mShowing means the drawables are replaced only when visibility actually flips, not on
		// every keystroke.
		if(s.length() > 0){
			if(!mShowing) {
				mDrawables[2] = defDrawable;
				setCompoundDrawables(mDrawables[0], mDrawables[1], mDrawables[2], mDrawables[3]);
				mShowing = true;
			}
		}else {
			if(mShowing) {
				mDrawables[2] = null;
				setCompoundDrawables(mDrawables[0], mDrawables[1], mDrawables[2], mDrawables[3]);
				mShowing = false;
			}
		}
	}
}
