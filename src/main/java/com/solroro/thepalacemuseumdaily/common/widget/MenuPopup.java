/*
 * Builds a full-screen popup menu over an activity and runs the job that clears cached and
 * downloaded images. showMenu opens the popup at the bottom, then fades in the six entries after
 * 500 ms. Each entry sends its clicks to the shared onClick, and most entries start another
 * screen. The clear entry opens a confirm dialog, and confirming starts a worker thread that
 * empties the caches and then posts message 0 to mHandler. mIsLoading is set when that job starts
 * and cleared by the handler. While it is set, entry clicks and tap-to-dismiss are both ignored.
 */
package com.solroro.thepalacemuseumdaily.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.business.login.LoginAction;
import com.solroro.thepalacemuseumdaily.business.login.UserAction;
import com.solroro.thepalacemuseumdaily.business.main.AboutAction;
import com.solroro.thepalacemuseumdaily.business.main.CalendarAction;
import com.solroro.thepalacemuseumdaily.business.main.CollectionAction;
import com.solroro.thepalacemuseumdaily.business.main.MainAction;
import com.solroro.thepalacemuseumdaily.common.download.DownloadService;
import com.solroro.thepalacemuseumdaily.utils.BitmapWorkerTask;
import com.solroro.thepalacemuseumdaily.utils.ConfigWrapper;
import com.solroro.thepalacemuseumdaily.utils.LocalCache;
import com.solroro.thepalacemuseumdaily.utils.Start;

/**
 * 主页打开菜单
 */
public class MenuPopup implements OnClickListener {
	/**
	 * Created once in initView to hold mView, so every later show and dismiss acts on the same
	 * window.
	 */
	protected PopupWindow mPopupMenu;
	private View mView;
	protected Activity mContext;
	private View syncView, calendarView, clearView, aboutView, collectionView,
			soundView;
	private NiftyDialogBuilder mClearImageDialogBuilder;
	/**
	 * True from the moment a confirm click starts the clear job until mHandler handles message 0;
	 * both writes happen in UI callbacks.
	 */
	private boolean mIsLoading = false;
	/**
	 * Created on the first show and then reused for every entry on every later show.
	 */
	private AlphaAnimation mShowAnimation;

	public MenuPopup(final Activity context) {
		mContext = context;
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_popup_menu, null);

		// The popup height is App.screenHeight minus the top of the window's visible frame. For
		// example, 1920 - 72 = 1848, so the popup fills the screen below that top offset.
		Rect frame = new Rect();
		mContext.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int height = App.screenHeight - frame.top;
		mPopupMenu = new PopupWindow(mView, App.screenWidth, height);
		mPopupMenu.setOutsideTouchable(false);
		mPopupMenu.setAnimationStyle(R.style.menu_anim);

		syncView = mView.findViewById(R.id.layout_popup_menu_sync);
		calendarView = mView.findViewById(R.id.layout_popup_menu_calender);
		clearView = mView.findViewById(R.id.layout_popup_menu_clear);
		aboutView = mView.findViewById(R.id.layout_popup_menu_about);
		collectionView = mView.findViewById(R.id.layout_popup_menu_collection);
		soundView = mView.findViewById(R.id.layout_popup_menu_sound);

		// The same asset font is applied to all six entry labels.
		Typeface mTypeface = Typeface.createFromAsset(mContext.getAssets(),
				"FZ.ttf");
		((TextView) mView.findViewById(R.id.layout_popup_menu_sync_tv))
				.setTypeface(mTypeface);
		((TextView) mView.findViewById(R.id.layout_popup_menu_calender_tv))
				.setTypeface(mTypeface);
		((TextView) mView.findViewById(R.id.layout_popup_menu_clear_tv))
				.setTypeface(mTypeface);
		((TextView) mView.findViewById(R.id.layout_popup_menu_about_tv))
				.setTypeface(mTypeface);
		((TextView) mView.findViewById(R.id.layout_popup_menu_collection_tv))
				.setTypeface(mTypeface);
		((TextView) mView.findViewById(R.id.layout_popup_menu_sound_tv))
				.setTypeface(mTypeface);

		// Only taps that reach the root view close the menu, because the entries have their own
		// listeners. No tap closes it while a clear job is running.
		mView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsLoading)
					dismiss();
			}
		});

		syncView.setOnClickListener(this);
		calendarView.setOnClickListener(this);
		clearView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		collectionView.setOnClickListener(this);
		soundView.setOnClickListener(this);

		// Makes the sound icon match App.ALARM_SOUND when the popup is created.
		resetSoundIco();
	}

	public void showMenu() {
		// The entries are hidden before the popup appears so they can fade in 500 ms later, after
		// the popup's own window animation.
		syncView.setVisibility(View.GONE);
		calendarView.setVisibility(View.GONE);
		clearView.setVisibility(View.GONE);
		aboutView.setVisibility(View.GONE);
		collectionView.setVisibility(View.GONE);
		soundView.setVisibility(View.GONE);

		mPopupMenu.showAtLocation(mContext.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		mView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mShowAnimation == null) {
					mShowAnimation = new AlphaAnimation(0, 1);
					mShowAnimation.setDuration(400);
				}
				syncView.startAnimation(mShowAnimation);
				calendarView.startAnimation(mShowAnimation);
				clearView.startAnimation(mShowAnimation);
				aboutView.startAnimation(mShowAnimation);
				collectionView.startAnimation(mShowAnimation);
				soundView.startAnimation(mShowAnimation);
				
				syncView.setVisibility(View.VISIBLE);
				calendarView.setVisibility(View.VISIBLE);
				clearView.setVisibility(View.VISIBLE);
				aboutView.setVisibility(View.VISIBLE);
				collectionView.setVisibility(View.VISIBLE);
				soundView.setVisibility(View.VISIBLE);
			}
		}, 500);
	}

	public void dismiss() {
		if (mPopupMenu != null) {
			mPopupMenu.dismiss();
		}
	}

	public boolean isShowing() {
		return mPopupMenu == null ? false : mPopupMenu.isShowing();
	}

	@Override
	public void onClick(View v) {
		// While clearing is in progress, every entry click is dropped, including the sound toggle.
		if (!mIsLoading)
			switch (v.getId()) {
			case R.id.layout_popup_menu_sync:
				App.playSound(App.mClickSound);
				// If there is no logged-in App.user the login screen opens; otherwise the user
				// screen opens.
				if (App.user == null) {
					Start.start(mContext, LoginAction.class);
				} else {
					Start.start(mContext, UserAction.class);
				}
				// Called right after the new screen is started, so that screen slides in from the
				// bottom; 0 gives no exit animation for the current screen.
				mContext.overridePendingTransition(R.anim.slide_in_from_bottom,
						0);
				break;
			case R.id.layout_popup_menu_calender:
				App.playSound(App.mClickSound);
				Start.start(mContext, CalendarAction.class, 15);
				mContext.overridePendingTransition(R.anim.slide_in_from_bottom,
						0);
				break;
			case R.id.layout_popup_menu_clear:
				App.playSound(App.mClickSound);
				// The dialog content is rebuilt on each click, so the checkbox starts unchecked
				// every time.
				initClearImageDialog();
				mClearImageDialogBuilder.show();
				break;
			case R.id.layout_popup_menu_about:
				App.playSound(App.mClickSound);
				Start.start(mContext, AboutAction.class);
				mContext.overridePendingTransition(R.anim.slide_in_from_bottom,
						0);
				break;
			case R.id.layout_popup_menu_collection:
				App.playSound(App.mClickSound);
				Start.start(mContext, CollectionAction.class);
				mContext.overridePendingTransition(R.anim.slide_in_from_bottom,
						0);
				break;
			case R.id.layout_popup_menu_sound:
				// The flag is flipped first, so both the icon and the stored "alarm_sound" value
				// show the new setting; commit writes the config.
				App.ALARM_SOUND = App.ALARM_SOUND ? false : true;
				App.playSound(App.mClickSound);
				resetSoundIco();
				ConfigWrapper.put("alarm_sound", App.ALARM_SOUND);
				ConfigWrapper.commit();
				break;
			}
	}

	/**
	 * Looks up the icon view on each call and picks the on or off image from the current
	 * App.ALARM_SOUND.
	 */
	private void resetSoundIco() {
		if (App.ALARM_SOUND) {
			((ImageView) mView.findViewById(R.id.layout_popup_menu_sound_iv))
					.setImageResource(R.drawable.ico_sound_on);
		} else {
			((ImageView) mView.findViewById(R.id.layout_popup_menu_sound_iv))
					.setImageResource(R.drawable.ico_sound_off);
		}
	}

	/**
	 * The Handler is bound to the looper of the thread that builds this object. Message 0 from the
	 * worker thread is therefore handled on that thread, where views can be updated.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Clears the loading flag first, so the menu accepts clicks again while the
				// completed mark is showing.
				mIsLoading = false;
				mView.findViewById(R.id.layout_popup_menu_progressbar)
						.setVisibility(View.GONE);
				mView.findViewById(R.id.layout_popup_menu_completed)
						.setVisibility(View.VISIBLE);
				// Message 1 hides the overlay circle 1200 ms later, which leaves the completed
				// mark visible for 1.2 s.
				mHandler.sendEmptyMessageDelayed(1, 1200);
				((MainAction) mContext).clearCache();
				break;
			case 1:
				mView.findViewById(R.id.layout_popup_menu_circle).setVisibility(
						View.GONE);
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	private void initClearImageDialog() {
		// The builder is fetched once and then reused; each call replaces its custom view and both
		// button listeners.
		if (mClearImageDialogBuilder == null) {
			mClearImageDialogBuilder = NiftyDialogBuilder.getInstance(mContext);
		}
		Typeface mTypeface = Typeface.createFromAsset(mContext.getAssets(),
				"FZ.ttf");
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_clear_cache, null);
		((TextView) view.findViewById(R.id.item_clear_cache_tv))
				.setTypeface(mTypeface);
		// Final so the worker thread can read it. The thread reads the check state when it runs,
		// not when the dialog is built.
		final CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.item_clear_cache_checkbox);
		mClearImageDialogBuilder
				.withTitle(null)
				.withMessage(null)
				.setCustomView(view, mContext)
				.isCancelableOnTouchOutside(true)
				.withDuration(300)
				.withEffect(Effectstype.Fadein)
				.withButton1TextFace(mContext.getString(R.string.confirm),
						mTypeface).withButton2TextFace(
						mContext.getString(R.string.cancel), mTypeface)
				.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag keeps a second confirm from starting another job. The dialog is
						// dismissed either way.
						if (!mIsLoading) {
							mIsLoading = true;
							mView.findViewById(R.id.layout_popup_menu_circle)
									.setVisibility(View.VISIBLE);
							mView.findViewById(
									R.id.layout_popup_menu_progressbar)
									.setVisibility(View.VISIBLE);
							mView.findViewById(
									R.id.layout_popup_menu_completed)
									.setVisibility(View.GONE);
							// Clearing runs off the UI thread. Downloads are removed before the
							// image cache is cleared. Memory caches are dropped before the asset
							// images are loaded again. The handler is signalled only after all of
							// this.
							new Thread(new Runnable() {
								@Override
								public void run() {
									DownloadService
											.getDownloadManager(mContext)
											.removeAllDownload();
									// 清除已下载的
									LocalCache.IMAGE.clear();
									// A checked box keeps the collection content; an unchecked box
									// clears it.
									if (!checkBox.isChecked()) {
										// 清楚收藏
										LocalCache.COLLECT_CONTENT.clear();
									}
									// 清除内存中图片
									BitmapWorkerTask.getInstance()
											.clearImageCache();
									BitmapWorkerTask.getInstance()
											.clearLoadCache();
									// 初始化图片
									App.getInstance()
											.retrieveImageFromAssets();
									mHandler.sendEmptyMessage(0);
								}
							}).start();
						}
						mClearImageDialogBuilder.dismiss();
					}
				}).setButton2Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mClearImageDialogBuilder.dismiss();
					}
				});
	}
}
