/*
 * Shows a bitmap in an ImageView, either loaded from a local path or fetched through
 * BitmapWorkerTask from a URL. mShowAsBackground decides whether it is drawn as the background or
 * as the src. For web loads, mCurrentUrl holds the latest requested URL. A result for any other
 * URL is recycled instead of shown, so a slow earlier request cannot replace a newer image.
 * formatBitmap shapes each bitmap before delivery. Listeners registered with setOnImageLoadFinish
 * are notified after every non-null result.
 */
package com.solroro.thepalacemuseumdaily.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.solroro.thepalacemuseumdaily.base.interfaces.LoadImgCallback;
import com.solroro.thepalacemuseumdaily.utils.BitmapWorkerTask;
import com.solroro.thepalacemuseumdaily.common.utils.Tools;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片加载
 * 
 */
public class WebImageView extends ImageView {

	public interface OnLoadFinish {
		public void onImagLoadFinish();
	}

	/**
	 * Defaults to true, so images are drawn as the background unless showAsBackground(false) is
	 * called.
	 */
	protected boolean mShowAsBackground = true;
	protected String mCurrentUrl;
	/**
	 * Corner radius passed to Tools.toRoundCorner; 0 or less leaves the bitmap unchanged.
	 */
	protected int mRoundCorner = 0;
	protected boolean mAllowRepeat = false;
	protected boolean mIsCircle = false;

	public WebImageView(Context context) {
		this(context, null);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRoundCorner(int roundCorner) {
		mRoundCorner = roundCorner;
	}

	public void showAsCircle(boolean isCircle) {
		mIsCircle = isCircle;
	}

	public void setAllowRepeat(boolean allow) {
		mAllowRepeat = allow;
	}

	/**
	 * 显示为背景图片
	 * 
	 * @param asBackground
	 *            若设为false，以src形式显示
	 */
	public void showAsBackground(boolean asBackground) {
		mShowAsBackground = asBackground;
	}

	public void loadLocalImage(String path) {
		if (path == null || path.length() == 0)
			return;
		// An OutOfMemoryError while decoding is caught and leaves bitmap null, so the view keeps
		// what it already shows.
		Bitmap bitmap = null;
		try {
			bitmap = Tools.getBitmap(path, 1);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			if (mShowAsBackground)
				setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			else
				setImageDrawable(new BitmapDrawable(getResources(), bitmap));
		}
	}

	public void loadWebImage(String url) {
		Log.e("loadWebImage  url:", String.valueOf(url));
		loadWebImage(url, (LoadImgCallback) null);
	}

	public void loadWebImage(String url, final LoadImgCallback callback) {
		// Recorded before the request starts so setImage can recognise a stale result.
		mCurrentUrl = url;
		loadWebImage(url, new BitmapWorkerTask.Callback() {

			@Override
			public void setImage(View v, Bitmap image, String url) {
				if (image != null) {
					// The caller's callback fires for any non-null image, even one that is then
					// recycled as stale.
					if (callback != null)
						callback.onLoadComplete(url);
					// The comparison ignores case. For example, after requests for A and then B, a
					// late result for A does not match B and is recycled.
					if (!TextUtils.isEmpty(mCurrentUrl)
							&& mCurrentUrl.equalsIgnoreCase(url)) {
						if (mShowAsBackground) {
							setBackgroundDrawable(new BitmapDrawable(
									getContext().getResources(), image));
						} else {
							setImageDrawable(new BitmapDrawable(getContext()
									.getResources(), image));
						}
					} else {
						image.recycle();
					}

					// Listeners are notified even when the result was stale and recycled.
					if (mListeners != null && !mListeners.isEmpty()) {
						for (Map.Entry<OnLoadFinish, String> one : mListeners
								.entrySet()) {
							one.getKey().onImagLoadFinish();
						}
					}
				}
			}

			@Override
			public boolean isContinue() {
				return true;
			}

			@Override
			public Bitmap formatBitmap(Bitmap src) {
				// A circle uses half the width as its radius; for example, 200 px wide gives 100.
				// The circle takes priority over mRoundCorner.
				if (mIsCircle && src != null && src.getWidth() > 0) {
					return Tools.toRoundCorner(src, src.getWidth() / 2);
				}
				if (mRoundCorner > 0) {
					return Tools.toRoundCorner(src, mRoundCorner);
				} else {
					return src;
				}
			}
		}, false);
	}

	public void loadWebImage(String url, BitmapWorkerTask.Callback callback,
			boolean repeat) {
		// Passes both the per-call repeat flag and the view's mAllowRepeat setting to the loader.
		BitmapWorkerTask.getInstance().load(this, url, callback, repeat,
				mAllowRepeat);
	}

	/**
	 * Weak keys mean this map does not keep listeners alive; the "" value is never read.
	 */
	protected WeakHashMap<OnLoadFinish, String> mListeners;

	public void setOnImageLoadFinish(OnLoadFinish l) {
		if (mListeners == null) {
			mListeners = new WeakHashMap<OnLoadFinish, String>();
		}
		// A listener already in the map is not added again, so it is notified once per load.
		if (!mListeners.containsKey(l))
			mListeners.put(l, "");
	}

}
