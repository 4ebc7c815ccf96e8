/*
 * Shows the user's collected items in a three-column grid and lets them pick some or all and
 * remove them from the server in one request. loadData pages through the server's list into mData,
 * which the adapter displays. chooseStart and chooseCancel animate the toolbars in and out and
 * reset each item's isSelected flag. Confirming the dialog sets mClearDoing, shows a progress
 * overlay and sends the selected ids; on success the items leave mData and mHandler shows a check
 * mark, waits, closes the overlay and leaves selection mode. A detail page can shrink the list
 * through an event or an activity result.
 */
package com.solroro.thepalacemuseumdaily.business.collect;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evlalor.common.utils.AppInfo;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.Constant;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.business.collect.adapter.CollectionAdapter;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.from20221129.okgo.CallBack2;
import com.solroro.thepalacemuseumdaily.from20221129.okgo.Post;
import com.solroro.thepalacemuseumdaily.model.bean.MainData;
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent;
import com.solroro.thepalacemuseumdaily.model.bean.UserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import kotlin.Unit;

/**
 * 收藏夹Activity: the items the user collected (liked on the server), removed from it here.
 *
 */
public class CollectionAction extends BaseUmengAction implements
		View.OnClickListener {

	/** Items asked for per page of the server's list. */
	private static final int PAGE_SIZE = 20;
	/** 数据源 */
	private ArrayList<MainData> mData = new ArrayList<MainData>();
	/** 适配器 */
	private CollectionAdapter mAdapter;
	/** 展示图片的网格 */
	private IRecyclerView mIRecyclerView;
	/** 是否全选 */
	private boolean mChooseAll = false;
	/** 是否正在清除图片 */
	private boolean mClearDoing = false;
	/** 是否需要更新列表 */
	private boolean mNeedUpdate = false;
	/** 清除图片对话框 */
	private NiftyDialogBuilder mClearImageDialogBuilder;
	/** 渐入动画 */
	private AlphaAnimation mFadeInAnimation = null;
	/** 渐出动画 */
	private AlphaAnimation mFadeOutAnimation = null;
	/**
	 * 消息队列<br>
	 * 0:清除图片完毕，显示勾。<br>
	 * 1:等待一段时间后。<br>
	 * 
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		// Message 0 always comes first and posts message 1 itself, so the two steps run in a fixed
		// order.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Cleared here, not when the call returns, so Back and a second confirm stay
				// blocked until the handler takes over.
				mClearDoing = false;
				findViewById(R.id.layout_collection_progressbar).setVisibility(
						View.GONE);
				findViewById(R.id.layout_collection_completed).setVisibility(
						View.VISIBLE);
				// The check mark stays on screen for 1200 ms before message 1 closes the overlay.
				mHandler.sendEmptyMessageDelayed(1, 1200);
				break;
			case 1:
				findViewById(R.id.layout_collection_circle).setVisibility(
						View.GONE);
				findViewById(R.id.layout_collection_transparent_bg)
						.setVisibility(View.GONE);
				// Leaves selection mode, which also clears isSelected on the items that remain.
				chooseCancel();
				break;
			}
			// Returning true marks the message as handled.
			return true;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflating the layout throws or runs out of memory, a toast is shown and the screen
		// finishes. The return skips the rest of onCreate, which needs the views.
		try{
		setContentView(R.layout.layout_collection);
		}catch(Exception | OutOfMemoryError e){
			e.printStackTrace();
			MSToast.getInstance().show(getString(R.string.out_of_memory_error));
			finish();
			return;
		}

		Typeface typeface = TypefaceUtil.TYPEFACE_FZ;

		((TextView) findViewById(R.id.layout_collection_choose_tv))
				.setTypeface(typeface);
		((TextView) findViewById(R.id.layout_collection_all_tv))
				.setTypeface(typeface);
		((TextView) findViewById(R.id.layout_collection_cancel_tv))
				.setTypeface(typeface);
		((TextView) findViewById(R.id.layout_collection_del_tv))
				.setTypeface(typeface);

		// Every button routes to onClick, which tells them apart by id.
		findViewById(R.id.layout_collection_close_iv).setOnClickListener(this);
		findViewById(R.id.layout_collection_choose_tv).setOnClickListener(this);
		findViewById(R.id.layout_collection_all_tv).setOnClickListener(this);
		findViewById(R.id.layout_collection_cancel_tv).setOnClickListener(this);
		// The bottom bar is the delete button. The transparent background gets this listener too,
		// but onClick has no case for it. Being clickable, it takes the taps meant for the grid
		// beneath the overlay.
		findViewById(R.id.layout_collection_bottom).setOnClickListener(this);
		/* 透明背景 */
		findViewById(R.id.layout_collection_transparent_bg).setOnClickListener(
				this);

		mAdapter = new CollectionAdapter(this);
		mIRecyclerView = (IRecyclerView) findViewById(R.id.layout_collection_grid);
		// Three cells per row.
		mIRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		mIRecyclerView.addItemDecoration(new CollectionSpaceItemDecoration());
		mIRecyclerView.setIAdapter(mAdapter);
		// Starting at page 1 clears mData before the first records are added.
		loadData(1);
	}

	/**
	 * Loads the collected items page by page from the first; a full page asks for the next one,
	 * so the grid ends up holding all of them.
	 */
	private void loadData(final int page) {
		// Page 2, for example, asks for "?current=2&size=20". Each full page calls this method
		// again for the next page.
		Post.INSTANCE.get(Post.INSTANCE.getLikeList() + "?current=" + page + "&size=" + PAGE_SIZE, new CallBack2<UserBean>() {
			@Override
			public void success(UserBean data) {
				List<MainData> records = data == null ? null : data.getRecords();
				// Only page 1 clears, so a reload after a login or a refresh event replaces the
				// list instead of appending to it.
				if (page == 1) {
					mData.clear();
				}
				if (records != null) {
					mData.addAll(records);
				}
				// The grid is refreshed after every page, so it grows as the pages arrive.
				mAdapter.setList(mData);
				// With 45 items, pages 1 and 2 return 20 each and ask for more, and page 3 returns
				// 5 and stops. With exactly 40, page 3 returns none and stops. A null result also
				// stops.
				if (records != null && records.size() == PAGE_SIZE) {
					loadData(page + 1);
				}
			}

			@Override
			public void reLogin() {
				// After the login callback runs, the whole list is loaded again from page 1. The
				// lambda returns Unit.INSTANCE because it is a Kotlin function type.
				login(() -> {
					loadData(1);
					return Unit.INSTANCE;
				});
			}

			@Override
			public void fail(String error) {
				// A failure only shows a toast. The records loaded so far stay, and no further
				// pages are requested.
				MSToast.getInstance().show(getString(R.string.network_exception));
			}
		});
	}

	/** The detail page un-collected an item: the list is loaded again. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ToEvent event) {
		// Events with any other tag are ignored.
		if (Constant.REFRESH_COLLECT_LIST.equals(event.tag)) {
			loadData(1);
		}
	}

	@Override
	public void onClick(View v) {
		// Each button plays its sound before it acts.
		switch (v.getId()) {
		case R.id.layout_collection_choose_tv:
			App.playSound(App.mClickSound);
			chooseStart();
			break;
		case R.id.layout_collection_close_iv:
			App.playSound(App.mBackSound);
			finish();
			break;
		case R.id.layout_collection_all_tv:
			App.playSound(App.mClickSound);
			chooseAll();
			break;
		case R.id.layout_collection_cancel_tv:
			App.playSound(App.mClickSound);
			chooseCancel();
			break;
		case R.id.layout_collection_bottom:
			App.playSound(App.mClickSound);
			removeChoosed();
			break;
		}
	}

	/**
	 * 开始选择
	 */
	private void chooseStart() {

		// 50 dp in pixels; at a density of 2 both toolbars move 100 px.
		int height = (int) (AppInfo.SCREEN_DENSITY * 50);
		final View itemBottom = findViewById(R.id.layout_collection_bottom);
		// The bottom bar slides up from one bar height below its place and is made visible only
		// when the slide ends.
		TranslateAnimation animation1 = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, height, TranslateAnimation.ABSOLUTE, 0);
		animation1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				itemBottom.setVisibility(View.VISIBLE);
			}
		});
		animation1.setDuration(400);
		itemBottom.startAnimation(animation1);

		View itemTop2 = findViewById(R.id.layout_collection_top2);
		// The second top bar is shown at once and slides down from one bar height above.
		itemTop2.setVisibility(View.VISIBLE);
		animation1 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE,
				-height, TranslateAnimation.ABSOLUTE, 0);
		animation1.setDuration(400);
		itemTop2.startAnimation(animation1);

		// The fade-out is built once and reused. Its listener hides the first top bar only after
		// it has faded.
		if (mFadeOutAnimation == null) {
			mFadeOutAnimation = new AlphaAnimation(1, 0);
			mFadeOutAnimation.setDuration(400);
			mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.layout_collection_top1).setVisibility(
							View.GONE);

				}
			});
		}
		findViewById(R.id.layout_collection_top1).startAnimation(
				mFadeOutAnimation);

		// Clears any earlier marks so selection mode starts with nothing picked.
		for (MainData data : mData) {
			data.isSelected = false;
		}
		mChooseAll = false;
		mAdapter.setSelectEnable(true);
	}

	/**
	 * 全选
	 */
	private void chooseAll() {
		// Each tap flips between selecting and clearing all; mChooseAll is reset in chooseStart,
		// so the first tap of each round selects.
		mChooseAll = !mChooseAll;
		for (MainData data : mData) {
			data.isSelected = mChooseAll;
		}
		// All cells are redrawn so every check state updates.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 取消选择
	 */
	private void chooseCancel() {
		int height = (int) (AppInfo.SCREEN_DENSITY * 50);

		final View itemBottom = findViewById(R.id.layout_collection_bottom);
		// The bottom bar is hidden at once and slides down by one bar height.
		itemBottom.setVisibility(View.GONE);
		TranslateAnimation animation1 = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE,
				height);
		animation1.setDuration(400);
		itemBottom.startAnimation(animation1);

		View itemTop2 = findViewById(R.id.layout_collection_top2);
		itemTop2.setVisibility(View.GONE);
		animation1 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, -height);
		animation1.setDuration(400);
		itemTop2.startAnimation(animation1);

		// The fade-in is built once and reused, and the first top bar is made visible as it fades
		// in.
		if (mFadeInAnimation == null) {
			mFadeInAnimation = new AlphaAnimation(0, 1);
			mFadeInAnimation.setDuration(400);
		}
		findViewById(R.id.layout_collection_top1)
				.startAnimation(mFadeInAnimation);
		findViewById(R.id.layout_collection_top1).setVisibility(View.VISIBLE);

		for (MainData data : mData) {
			data.isSelected = false;
		}
		// The cells are redrawn after selection is turned off, so no cell keeps its check state.
		mAdapter.setSelectEnable(false);
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * 移除已选择项
	 */
	private void removeChoosed() {
		// The scan stops at the first selected item.
		boolean haveSelect = false;
		/* 检测是否有选择的条目 */
		for (MainData data : mData) {
			if (data.isSelected) {
				haveSelect = true;
				break;
			}
		}
		if (haveSelect) {
			initClearImageDialog();
			mClearImageDialogBuilder.show();
		} else {
			// With nothing selected, no dialog is shown, only this toast.
			MSToast.getInstance().show(getString(R.string.collect_tip2));
		}
	}

	/**
	 * 初始化清除图片的Dialog
	 */
	private void initClearImageDialog() {
		// One builder is kept. Each call sets the same texts and click listeners on it again.
		if (mClearImageDialogBuilder == null) {
			mClearImageDialogBuilder = NiftyDialogBuilder.getInstance(this);
		}
		Typeface typeface = TypefaceUtil.TYPEFACE_FZ;
		mClearImageDialogBuilder
				.withTitle(null)
				.withMessageTextFace(getString(R.string.collect_tip), typeface)

				.isCancelableOnTouchOutside(true)
				.withDuration(300)
				.withEffect(Effectstype.Fadein)
				.withButton1TextFace(getString(R.string.confirm), typeface)
				.withButton2TextFace(getString(R.string.cancel), typeface)
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A second confirm is ignored while a removal runs. Either way the dialog
						// is dismissed at the end of this click.
						if (!mClearDoing) {
							mClearDoing = true;
							// The overlay and spinner cover the grid until the handler or
							// removeFailed takes them away.
							findViewById(
									R.id.layout_collection_transparent_bg)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.layout_collection_circle)
									.setVisibility(View.VISIBLE);
							findViewById(
									R.id.layout_collection_progressbar)
									.setVisibility(View.VISIBLE);
							findViewById(
									R.id.layout_collection_completed)
									.setVisibility(View.GONE);
							/* 取消收藏: one call for all the selected ids */
							StringBuilder ids = new StringBuilder();
							for (MainData data : mData) {
								if (data.isSelected) {
									// Ids 7, 9 and 12 become "7,9,12"; only the first id has no
									// comma before it.
									ids.append(ids.length() == 0 ? "" : ",").append(data.id);
								}
							}
							// The ids go in the URL after the unlike address, with an empty body
							// map.
							Post.INSTANCE.post(Post.INSTANCE.getUnLike() + "contentId=" + ids, new HashMap<String, Object>(), new CallBack2<UserBean>() {
								@Override
								public void success(UserBean result) {
									/* 清除数据 */
									Iterator<MainData> it = mData.iterator();
									while (it.hasNext()) {
										MainData data = it.next();
										if (data.isSelected) {
											it.remove();
										}
									}
									mAdapter.setList(mData);
									// Sent only after the server removed them, so the check mark
									// never shows for items still collected.
									mHandler.sendEmptyMessage(0);
								}

								@Override
								public void reLogin() {
									// The removal did not happen, so the overlay closes and the
									// list is reloaded from page 1 after the login.
									removeFailed();
									login(() -> {
										loadData(1);
										return Unit.INSTANCE;
									});
								}

								@Override
								public void fail(String error) {
									// The items stay selected, so the user can confirm again.
									removeFailed();
									MSToast.getInstance().show(getString(R.string.network_exception));
								}
							});
						}
						mClearImageDialogBuilder.dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mClearImageDialogBuilder.dismiss();
					}
				});
	}

	/** The removal did not go through: the overlay goes and the selection stays. */
	private void removeFailed() {
		// Clearing the flag lets Back and the confirm button work again.
		mClearDoing = false;
		findViewById(R.id.layout_collection_circle).setVisibility(View.GONE);
		findViewById(R.id.layout_collection_transparent_bg).setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is told when the screen resumes and pauses.
		mAdapter.onResume();

		// mNeedUpdate is set when a detail page removed an item. The grid is redrawn once, here,
		// and the flag is reset.
		if (mNeedUpdate) {
			mNeedUpdate = false;
			mAdapter.setList(mData);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mAdapter.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Constant.COLLECTION_CONTENT:
			/* 请求代码码为主页详情页跳转的 */
			if (resultCode == 0) {
				/* 详情页传递位置过来的 */
				if (data != null) {
					// A missing extra gives -1, and -1 skips the removal. Any other value is used
					// as an index into mData.
					int position = data.getIntExtra("position", -1);
					/* 合理的原因才会删除 */
					if (position != -1) {
						// remove(int) removes the item at that index, not an equal object.
						mData.remove(position);
						mNeedUpdate = true;
					}
				}
			}
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Setting the exit animation in finish gives the slide-down to every way of closing this
		// screen.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}
	
	@Override
	protected void onDestroy() {
		// The download that is still running stops when this screen is destroyed.
		if (mAdapter != null) {
			// mAdapter is null when onCreate returned early after the layout failed.
			mAdapter.stopDownload();
		}
		super.onDestroy();
		
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while mClearDoing is set, so the activity cannot close while the removal
		// still has to touch mData and the views.
		if(! mClearDoing)
			super.onBackPressed();
	}

}
