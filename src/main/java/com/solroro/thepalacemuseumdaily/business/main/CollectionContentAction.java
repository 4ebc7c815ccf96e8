/*
 * Shows one collected item's picture in a zoomable image viewer, with its name, year, an optional
 * tip pin, a collect toggle and three share targets. onCreate reads a MainData and a list position
 * from the intent, and initView wires the views and starts loading the cached image file. When
 * loading ends, onLoadFinished fills the texts, computes the initial zoom and after 150 ms reveals
 * the pin and the controls. A share click runs sharePrepare, which builds a share bitmap on a
 * worker thread and reports to mHandler, which opens the matching share path. The flag
 * CLICK_ENABLE gates every click while a share is pending, and finish reports the collected flag
 * back as the result code.
 */
package com.solroro.thepalacemuseumdaily.business.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.l99gson.reflect.TypeToken;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.data.bean.MainData;
import com.solroro.thepalacemuseumdaily.common.db.MainDataDal;
import com.solroro.thepalacemuseumdaily.common.httpclient.ApiParam;
import com.solroro.thepalacemuseumdaily.common.httpclient.Client;
import com.solroro.thepalacemuseumdaily.common.httpclient.base.ApiResponseHandler;
import com.solroro.thepalacemuseumdaily.common.httpclient.base.BaseResponse;
import com.solroro.thepalacemuseumdaily.common.widget.BottomPopupMenu;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.common.widget.MaskImage;
import com.solroro.thepalacemuseumdaily.common.widget.PinView;
import com.solroro.thepalacemuseumdaily.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.utils.LocalCache;
import com.solroro.thepalacemuseumdaily.utils.Start;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.mariotaku.gallery3d.app.ImageViewerGLActivity;

public class CollectionContentAction extends ImageViewerGLActivity implements View.OnClickListener{

	/**
	 * Ratio of the screen width to 1242, used to turn content_init_scale into a viewer scale; on a
	 * 1080-pixel-wide screen it is about 0.87.
	 */
	private final float SCALE_FACTOR = 1.0f * App.screenWidth /1242;
	
	private TextView mContentName;
	
	private TextView mContentYear;
	
	private TextView mTipTitle;

	private TextView mTipContent;

	private MainData mMainData;
	
	private View mShareView, mBlackBg;
	
	private PinView mPinView;
	
	/**
	 * List index handed back in finish so the caller can update that row; it is -1 when the intent
	 * carried no "position".
	 */
	private int mPosition;

	private ImageView mCollectImage, mShareQQ, mShareWeibo, mShareWeixin;
	
	/**
	 * Runs on the main thread and receives the result of the worker thread started in
	 * sharePrepare; msg.what is the outcome and msg.arg1 the share type.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Re-enables clicks that sharePrepare blocked, whatever the outcome.
			CLICK_ENABLE = true;
			mProgress.setVisibility(View.GONE);
			// On ERROR, arg1 was never set and stays 0, so the dim background is hidden; on the
			// SHARE_WEIBO path it stays up while the next screen starts, and onResume hides it on
			// return.
			if(msg.arg1 != SHARE_WEIBO){
				hideBlackBg();
			}
			switch (msg.what) {
			case ERROR:
				MSToast.getInstance().show(getString(R.string.out_of_memory_error));
				break;
			case FAILURE:
				MSToast.getInstance().show(getString(R.string.download_error));
				break;
			case SUCCESS:
				if(msg.arg1 == SHARE_WEIBO){
					Bundle extra = new Bundle();
					extra.putInt("share_type", 1);
					Start.start(CollectionContentAction.this, ShareWeiboAction.class, extra);
					overridePendingTransition(R.anim.fade_in, 0);
				}else if(msg.arg1 == SHARE_QQ){
					Bundle params = new Bundle();
					params.putString("imageLocalUrl", App.getImageDirPath() + "share_temp");
	        		params.putString("appName", getString(R.string.app_name));
	        		params.putInt("req_type", 5);
	        		doShareToQQ(params);
				}else if(msg.arg1 == SHARE_WEIXIN){
					// The popup is built lazily on the first WX share and reused afterwards.
					if(mSharePopup == null){
						initWeixinPopup();
					}
					mSharePopup.showMenu();
					// Clicks stay blocked while the popup is open; its menu listener sets
					// CLICK_ENABLE back to true when any item is picked.
					CLICK_ENABLE = false;
				}
				break;
			}
		}
	};
	
	private static final int ERROR = 100, FAILURE = 101, SUCCESS = 102;
	
	private static final int SHARE_QQ = 201, SHARE_WEIBO = 202, SHARE_WEIXIN = 203;
	
	/**
	 * Shared gate for onClick and onBackPressed, false from the start of a share until mHandler or
	 * the WX popup clears it.
	 */
	private boolean CLICK_ENABLE = true;
	
	private AlphaAnimation mShowAnimation = null;
	
	private AlphaAnimation mBgHideAnimation = null;
	
	private TranslateAnimation mRightBtnHideAnim = null, mLeftBtnShowAnim = null, mRightBtnShowAnim = null;

	private BottomPopupMenu mSharePopup;
	
	private IWXAPI wxApi;
	
	private float mPinX, mPinY;
	
	/**
	 * Half the pin view's size in pixels, from 17.5 dp; with a density of 3 it is 52.5 px, so the
	 * pin is drawn as a 105 px square centred on the tip point.
	 */
	private float mHalfPinViewWidth = App.screenDensity * 17.5f;
	
	/**
	 * Initial scale and bitmap centre from onLoadFinished, reused by onLeftBtnClick to zoom back
	 * before leaving and by setPinLocation to judge whether the view sits at its initial scale.
	 */
	private float mCurrentScale;
	
	private int mCurrentX, mCurrentY;
	
	/**
	 * Stops a second like request from starting while one is in flight; further toggles still
	 * change the icon and the local flag.
	 */
	private boolean mDoingLike = false;
	
	private Tencent mTencent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_collection_content);
		
		mMainData = (MainData) getIntent().getSerializableExtra("data");
		mPosition = getIntent().getIntExtra("position", -1);
		
		// Without a MainData nothing can be shown, so the screen closes at once; finish handles
		// the null case.
		if(mMainData == null){
			finish();
		}else{
			initView();
			wxApi = WXAPIFactory.createWXAPI(CollectionContentAction.this, "YOUR_WECHAT_APP_ID", true);
	    	wxApi.registerApp("YOUR_WECHAT_APP_ID");
	    	mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		}
	}

	/**
	 * Must run after setContentView and only once mMainData is set, since the collect icon and
	 * image path read from it.
	 */
	@SuppressLint({ "NewApi", "InflateParams" })
	public void initView(){
		
		mBlackBg = findViewById(R.id.layout_collection_content_black_transparent_bg);
		
		// setBackground exists from API 16 on; older versions use setBackgroundDrawable with the
		// same drawable.
		if(Build.VERSION.SDK_INT >= 16){
			mBlackBg.setBackground(new BitmapDrawable(getResources(), 
					MaskImage.getBitmap(this, R.drawable.main_bg, null)));
		}else{
			mBlackBg.setBackgroundDrawable(new BitmapDrawable(getResources(), 
					MaskImage.getBitmap(this, R.drawable.main_bg, null)));
		}
		
		mProgress = findViewById(R.id.layout_progress_circle);
		
		mShareView = findViewById(R.id.layout_collection_content_share);
		
		mShareQQ = (ImageView) findViewById(R.id.layout_collection_content_share_qq);
		
		mShareWeibo = (ImageView) findViewById(R.id.layout_collection_content_share_weibo);
		
		mShareWeixin = (ImageView) findViewById(R.id.layout_collection_content_share_weixin);
		
		mShareQQ.setOnClickListener(this);
		mShareWeibo.setOnClickListener(this);
		mShareWeixin.setOnClickListener(this);
		
		Typeface face = Typeface.createFromAsset(getAssets(), "FZ.ttf");
		
		mContentName = (TextView) findViewById(R.id.layout_collection_content_content_name);
		mContentName.setTypeface(face);
		
		mContentYear = (TextView) findViewById(R.id.layout_collection_content_content_year);
		mContentYear.setTypeface(face);
		
		mTipTitle = (TextView) findViewById(R.id.layout_collection_content_tips_title);
		mTipTitle.setTypeface(face);
		
		mTipContent = (TextView) findViewById(R.id.layout_collection_content_tips_content);
		mTipContent.setTypeface(face);
				
		mPinView = (PinView) findViewById(R.id.layout_collection_content_pin);
		mPinView.setOnClickListener(this);
		
		mCollectImage = (ImageView) findViewById(R.id.layout_collection_content_collect);
		if(mMainData.collected == 1){
			mCollectImage.setImageResource(R.drawable.ico_collect_selected);
		}else{
			mCollectImage.setImageResource(R.drawable.ico_collect_unselected);
		}
		mCollectImage.setOnClickListener(this);
		
		findViewById(R.id.layout_collection_content_tips).setOnClickListener(this);
		findViewById(R.id.layout_collection_content_top_right_btn).setOnClickListener(this);
		findViewById(R.id.layout_collection_content_top_left_btn).setOnClickListener(this);
		
		// Loading the local image file; the load later ends in onLoadFinished, which sets up the
		// texts and zoom.
		startViewAction(Uri.fromFile(new File(CollectionAction.getCollectContentImagePath(mMainData))));
	}

	@Override
	public void onClick(View v) {
		// Every click is dropped while a share is being prepared or the WX popup is open.
		if(CLICK_ENABLE){
			switch (v.getId()) {
			case R.id.layout_collection_content_top_left_btn:
				App.playSound(App.mBackSound);
				onLeftBtnClick();
				break;
			case R.id.layout_collection_content_collect:
				App.playSound(App.mClickSound);
				// The collected flag is flipped locally and sent to the server; the database row
				// and cached files change only in finish when it ends at 0.
				if(mMainData.collected == 1){
					mMainData.collected = 0;
					mCollectImage.setImageResource(R.drawable.ico_collect_unselected);
				}else{
					mMainData.collected = 1;
					mCollectImage.setImageResource(R.drawable.ico_collect_selected);
				}
				doLike();
				break;
			case R.id.layout_collection_content_tips:
				setHideAnim(findViewById(R.id.layout_collection_content_tips));
				break;
			case R.id.layout_collection_content_top_right_btn:
				App.playSound(App.mClickSound);
				onRightBtnClick();
				break;
			case R.id.layout_collection_content_share_qq:
				App.playSound(App.mClickSound);
				setHideAnim(mShareView);
				sharePrepare(SHARE_QQ);
				break;
			case R.id.layout_collection_content_share_weibo:
				App.playSound(App.mClickSound);
				setHideAnim(mShareView);
				sharePrepare(SHARE_WEIBO);
				break;
			case R.id.layout_collection_content_share_weixin:
				App.playSound(App.mClickSound);
				setHideAnim(mShareView);
				sharePrepare(SHARE_WEIXIN);
				break;
			// The pin is made visible only when tips is non-empty, so showTips can read
			// tips.get(0).
			case R.id.layout_collection_content_pin:
				showTips();
				break;
			default:
				break;
			}
		}
	}
	
	private void showTips(){
		setShowAnimation(findViewById(R.id.layout_collection_content_tips));
		
		// Relies on tips having at least one entry; only the first tip is shown.
		String tipTitle = mMainData.tips.get(0).tip_title;
		
		SpannableString sp = new SpannableString("【" + tipTitle + "】");
		
		//render the brackets in serif
		sp.setSpan(new TypefaceSpan("serif"), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The spans cover the two bracket characters: for the title "ABC" the text is "【ABC】" of
		// length 5, so the spans are [0,1) and [4,5).
		sp.setSpan(new TypefaceSpan("serif"), tipTitle.length() + 1, tipTitle.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mTipTitle.setText(sp);
		
		// The two full-width spaces at the start indent the first line of the tip text.
		mTipContent.setText("　　" + mMainData.tips.get(0).tip_content);
	}
	
	/**
	 * Dims the screen, shows the progress ring and blocks clicks before the worker thread starts;
	 * mHandler undoes all three when the thread reports back.
	 */
	private void sharePrepare(final int share_type){
		mBlackBg.setBackgroundResource(R.drawable.edit_action_black_bg);
		setShowAnimation(mBlackBg);
		mProgress.setVisibility(View.VISIBLE);
		CLICK_ENABLE = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				// Runs off the main thread; a null bitmap is reported as ERROR, shown as an
				// out-of-memory message.
				Bitmap bitmap = ShareWeiboAction.createShareImage(CollectionContentAction.this, 
						CollectionAction.getCollectShareImagePath(mMainData), mMainData);
				if(bitmap != null){
					msg.what = SUCCESS;
					msg.arg1 = share_type;
				}else{
					msg.what = ERROR;
				}
				msg.sendToTarget();
			}
		}).start();
	}	
	
	/**
	 * Restores both top buttons, closes the share panel, zooms back to the initial view, then
	 * slides the left button out and closes the screen when that animation ends.
	 */
	private void onLeftBtnClick(){
		findViewById(R.id.layout_collection_content_top_right_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_collection_content_top_left_btn).setVisibility(View.VISIBLE);
		if(mShareView.isShown()){
			setHideAnim(mShareView);
		}
		// Returns to the position and scale computed in onLoadFinished.
		zoomInByBitmapCoordinates(mCurrentX, mCurrentY, mCurrentScale, 3);
		final View view = findViewById(R.id.layout_collection_content_top_left_btn);
		// Moves the button past the left edge: with left 20 and width 100 the offset is -120.
		int distance = -view.getWidth() - view.getLeft();
		TranslateAnimation leftBtnHideAnim = new TranslateAnimation(0, distance, 0, 0);
		leftBtnHideAnim.setDuration(400);
		leftBtnHideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				// finish is called from the animation end, so the screen closes only after the 400
				// ms slide.
				finish();
			}
		});
		view.startAnimation(leftBtnHideAnim);
		setRightBtnHideAnim(findViewById(R.id.layout_collection_content_top_right_btn));
	}
	
	/**
	 * Toggles the share panel; the share icons are reset to their normal images each time it
	 * opens.
	 */
	private void onRightBtnClick(){
		if(mShareView.isShown()){
			setHideAnim(mShareView);
		}else{
			mShareQQ.setImageResource(R.drawable.ico_qq_normal);
			mShareWeibo.setImageResource(R.drawable.ico_weibo_normal);
			mShareWeixin.setImageResource(R.drawable.ico_weixin_normal);
			setShowAnimation(mShareView);
		}
	}

	/**
	 * Called once the viewer has loaded the image; it fills the texts, sets the initial zoom and
	 * then reveals the pin and controls.
	 */
	@Override
	public void onLoadFinished() {
		hideBlackBg();
		
		SpannableString sp = new SpannableString("【" + mMainData.content_name + "】");
		//render the brackets in serif
		sp.setSpan(new TypefaceSpan("serif"), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new TypefaceSpan("serif"), mMainData.content_name.length() + 1, mMainData.content_name.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Size is reset to 18 sp first so a later shrink to 15 sp only happens when the name
		// wraps.
		mContentName.setTextSize(18);
		int contentNameLength = mMainData.content_name.length();
		
		//判断是否换行
		if(contentNameLength > 8){
			TextPaint textPaint = new TextPaint();
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTextSize(DisplayUtil.sp2px(this, 18));
			textPaint.setTypeface(Typeface.createFromAsset(getAssets(), "FZ.ttf"));

			StaticLayout myStaticLayout = new StaticLayout(sp,textPaint,App.screenWidth,Layout.Alignment.ALIGN_NORMAL,1.0F,0.0F,true);
			if(myStaticLayout.getLineCount() > 1){
				mContentName.setTextSize(15);
			}
		}
		
		mContentName.setText(sp);
		
		mContentYear.setText(mMainData.content_year);
		
		// inJustDecodeBounds fills only outWidth and outHeight, so the image size is read without
		// decoding the pixels.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(LocalCache.COLLECT_CONTENT.getLocalImgPath(mMainData.content_image), opts);
		
		// content_init_scale, content_init_x and content_init_y are strings; a value that does not
		// parse throws NumberFormatException here.
		float scale = Float.valueOf(mMainData.content_init_scale);
		mCurrentScale = scale * SCALE_FACTOR;
		
		//map the initial offsets into bitmap coordinates
		mCurrentX = (int)(opts.outWidth/2 - (Integer.valueOf(mMainData.content_init_x) + 621) / scale);
		mCurrentY = (int)(opts.outHeight/2 - (Integer.valueOf(mMainData.content_init_y) + 1104) / scale);
		
		zoomInByBitmapCoordinates(mCurrentX, mCurrentY, mCurrentScale, 0);
		
		// The 150 ms delay runs on mHandler; any exception in this block, such as a bad tip
		// coordinate, is printed and the remaining controls are not shown.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					// With no tips the pin stays hidden and is placed at 0,0.
					if(mMainData.tips != null && mMainData.tips.size() > 0){
						mPinView.setVisibility(View.VISIBLE);
						mPinX = Float.valueOf(mMainData.tips.get(0).tip_x);
						mPinY = Float.valueOf(mMainData.tips.get(0).tip_y);
						setPinPoint(mPinX, mPinY);
					}else{
						mPinView.setVisibility(View.GONE);
						setPinPoint(0f, 0f);
					}
					
					setLeftBtnShowAnim(findViewById(R.id.layout_collection_content_top_left_btn));
					setRightBtnShowAnim(findViewById(R.id.layout_collection_content_top_right_btn));
					setShowAnimation(findViewById(R.id.layout_collection_content_content));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, 150);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hides the dim background left up when the SHARE_WEIBO path started another screen.
		hideBlackBg();
	}
	
	@Override
	public void finish() {
		// The result code is the collected flag, 0 or 1, and the intent carries the list position.
		if(mMainData != null){
			Intent i = new Intent();
			i.putExtra("position", mPosition);
			setResult(mMainData.collected, i);
			// When the item ends uncollected, its share, content and cover image files are deleted
			// and its database row is set to not collected on a background thread, so the UI does
			// not wait.
			if(mMainData.collected == 0){
				new Thread(new Runnable() {
					@Override
					public void run() {
						File file = new File(CollectionAction.getCollectShareImagePath(mMainData));
						if(file.exists()){
							file.delete();
						}
						File file2 = new File(CollectionAction.getCollectContentImagePath(mMainData));
						if(file2.exists()){
							file2.delete();
						}
						File file3 = new File(CollectionAction.getCollectCoverImagePath(mMainData));
						if(file3.exists()){
							file3.delete();
						}
						MainDataDal mainDataDal = new MainDataDal();
						mainDataDal.collectData(mMainData.id, 0);
					}
				}).start();
			}
		}
		super.finish();
		overridePendingTransition(0, R.anim.fade_out);
		System.gc();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a share is pending; open tips are closed first, otherwise it
		// leaves like the left button.
		if(CLICK_ENABLE){
			if(findViewById(R.id.layout_collection_content_tips).isShown()){
				setHideAnim(findViewById(R.id.layout_collection_content_tips));
			}else{
				onLeftBtnClick();
			}
		}
	}
	
	@Override
	public void showProgress() {
	}

	/**
	 * mShowAnimation is shared with setShowAnimation, so its duration is set on every call: 500 ms
	 * here, 300 ms there.
	 */
	@Override
	public void showControls() {
		findViewById(R.id.layout_collection_content_top_right_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_collection_content_top_left_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_collection_content_content).setVisibility(View.VISIBLE);
		
		if(mShowAnimation == null){
			mShowAnimation = new AlphaAnimation(0, 1);
		}
		
		mShowAnimation.setDuration(500);

		findViewById(R.id.layout_collection_content_top_right_btn).startAnimation(mShowAnimation);
		findViewById(R.id.layout_collection_content_top_left_btn).startAnimation(mShowAnimation);
		findViewById(R.id.layout_collection_content_content).startAnimation(mShowAnimation);
	}
	
	@Override
	public void hideControls() {
		setHideAnim(findViewById(R.id.layout_collection_content_top_right_btn));
		setHideAnim(findViewById(R.id.layout_collection_content_top_left_btn));
		setHideAnim(findViewById(R.id.layout_collection_content_content));
		if(mShareView.isShown()){
			setHideAnim(mShareView);
		}
	}
	
	/**
	 * Fades out only when the view is shown and sets it GONE at the end; the listener is replaced
	 * on each call.
	 */
	private void hideBlackBg(){
		if(mBlackBg.isShown()){
			if(mBgHideAnimation == null){
				mBgHideAnimation = new AlphaAnimation(1, 0);
				mBgHideAnimation.setFillAfter(true);
			}
			mBgHideAnimation.setDuration(300);
			mBgHideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mBlackBg.setVisibility(View.GONE);
				}
			});
			mBlackBg.startAnimation(mBgHideAnimation);
		}
	}

	/**
	 * The one AlphaAnimation instance is started on each view passed in, with its duration reset
	 * to 300 ms.
	 */
	private void setShowAnimation(View view){
		if(view != null){
			view.setVisibility(View.VISIBLE);
			if(mShowAnimation == null){
				mShowAnimation = new AlphaAnimation(0, 1);
			}
			mShowAnimation.setDuration(300);
			view.startAnimation(mShowAnimation);
		}
	}
	
	/**
	 * A new animation is made on each call, so each view gets its own listener that sets exactly
	 * that view GONE when the 400 ms fade ends.
	 */
	private void setHideAnim(final View view){
		if(view != null){
			AlphaAnimation animation = new AlphaAnimation(1, 0);
			animation.setDuration(400);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(animation);
		}
	}
	
	private void setRightBtnHideAnim(final View view){
		if(view != null){
			// The view stays visible while the animation plays and is set GONE when it ends.
			view.setVisibility(View.VISIBLE);
			// The animation is built once and slides a third of the screen width to the right; its
			// listener is replaced on each call so it hides the view passed this time.
			if(mRightBtnHideAnim == null){
				mRightBtnHideAnim = new TranslateAnimation(0, App.screenWidth / 3, 0, 0);
				mRightBtnHideAnim.setDuration(400);
			}
			mRightBtnHideAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(mRightBtnHideAnim);
		}
	}
	
	private void setRightBtnShowAnim(View view){
		if(view != null){
			view.setVisibility(View.VISIBLE);
			if(mRightBtnShowAnim == null){
				// The show animations slide in from a third of the screen width, right for this
				// button and left for the other, and are built once and reused.
				mRightBtnShowAnim = new TranslateAnimation(App.screenWidth / 3, 0, 0, 0);
				mRightBtnShowAnim.setDuration(400);
			}
			view.startAnimation(mRightBtnShowAnim);
		}
	}
	
	private void setLeftBtnShowAnim(View view){
		if(view != null){
			view.setVisibility(View.VISIBLE);
			if(mLeftBtnShowAnim == null){
				mLeftBtnShowAnim = new TranslateAnimation(-App.screenWidth / 3, 0, 0, 0);
				mLeftBtnShowAnim.setDuration(400);
			}
			view.startAnimation(mLeftBtnShowAnim);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Tencent instance so the QQ share listener in doShareToQQ
		// receives its callbacks.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Item 1 sends to a single chat and item 2 to the timeline; any other id only plays the back
	 * sound.
	 */
	private void initWeixinPopup(){
		mSharePopup = new BottomPopupMenu(this);
		mSharePopup.addItem(1, "分享到微信好友");
		mSharePopup.addItem(2, "分享到微信朋友圈");
		mSharePopup.setOnMenuClickListener(new BottomPopupMenu.MenuClickListener() {
			@Override
			public void onMenuItemClick(View itemView, int itemId) {
				CLICK_ENABLE = true;
				switch (itemId) {
				case 1:
					App.playSound(App.mClickSound);
					wechatShare(0);
					break;
				case 2:
					App.playSound(App.mClickSound);
					wechatShare(1);
					break;
				default:
					App.playSound(App.mBackSound);
					break;
				}
			}
		});
	}
	
	//处理微信分享
	private void wechatShare(int flag) { 
		// With the app missing, a message is shown and nothing is sent.
		if(!wxApi.isWXAppInstalled()){
			MSToast.getInstance().show(getString(R.string.weixin));
		}else{
			try{
				WXImageObject wximage = new WXImageObject();
				wximage.imagePath = App.getImageDirPath() + "share_temp";
				WXMediaMessage msg = new WXMediaMessage(wximage);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = msg; 
		        // A flag of 0 selects WXSceneSession; any other value selects WXSceneTimeline.
		        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline; 
				// The current time in milliseconds serves as the transaction string of the
				// request.
				req.transaction = String.valueOf(System.currentTimeMillis());
				wxApi.sendReq(req);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void doShareToQQ(Bundle params){
		mTencent.shareToQQ(this, params, new IUiListener() {
						@Override
						public void onError(UiError e) {
							// Only errors are reported, with the code, message and detail;
							// completion and cancel do nothing.
							Toast.makeText(CollectionContentAction.this, "onError code:" + e.errorCode
									+ ", msg:" + e.errorMessage + ", detail:" + e.errorDetail, Toast.LENGTH_LONG).show();
						}
						
						@Override
						public void onComplete(Object response) {}
						
						@Override
						public void onCancel() {}
						
					});
    }
	
	/**
	 * Sends an "m"="like" request with the item id; the shown code sends the same request for both
	 * collect and uncollect.
	 */
	private void doLike(){
		if(!mDoingLike){
			mDoingLike = true;
			final Type type = new TypeToken<BaseResponse>() {}.getType();
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
			params.add(new ApiParam<String>("m", "like"));
			params.add(new ApiParam<String>("id", mMainData.id));
			
			Client.requestSync(this, 7, new ApiResponseHandler() {
				@Override
				public void onResult(int api, byte status, Object response) {
					// The guard is released for every status; only -1 shows the network error
					// message.
					mDoingLike = false;
					switch (status) {
					case -1:
						MSToast.getInstance().show(getString(R.string.network_exception));
						break;
					default:
						break;
					}
				}
			}, params, type);
		}
	}

	@Override
	public void setPinLocation(float x, float y, float scale) {
		// Within 0.05 of the initial scale the pin is positioned with a true flag, otherwise with
		// false; both calls centre a square of twice mHalfPinViewWidth on x and y.
		if(Math.abs(scale - mCurrentScale) < 0.05){
			mPinView.setPosition((int)(x - mHalfPinViewWidth), (int)(y - mHalfPinViewWidth), 
					(int)(mHalfPinViewWidth + x),(int)(mHalfPinViewWidth + y), true);
		}else{
			mPinView.setPosition((int)(x - mHalfPinViewWidth), (int)(y - mHalfPinViewWidth), 
					(int)(mHalfPinViewWidth + x),(int)(mHalfPinViewWidth + y), false);
		}
	}

}
