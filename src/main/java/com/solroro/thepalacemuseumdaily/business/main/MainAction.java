/*
 * Runs the app's main daily screen, which has two states: a pager of per-day ContentFragment pages
 * (the cover state) and a zoomable full-size image viewer inherited from ImageViewerGLActivity
 * (the content state). Day records live in the shared static list App.mData. They are first read
 * from the local database on a worker thread, then topped up from the server up to today, and
 * bindData builds one fragment per record and selects today's page. mCurrentPosition indexes the
 * pager, App.mData and mContentFragmentList together, so those three must keep the same length and
 * order. Clicks go through onClick to the collect, share, tips and edit flows, and worker results
 * come back through mHandler. A drawer at the end edge shows tomorrow's item name.
 */
package com.solroro.thepalacemuseumdaily.business.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.l99gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.business.main.adapter.MainPagerAdapter;
import com.solroro.thepalacemuseumdaily.common.data.bean.MainData;
import com.solroro.thepalacemuseumdaily.common.data.bean.Tomorrow;
import com.solroro.thepalacemuseumdaily.common.db.MainDataDal;
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager;
import com.solroro.thepalacemuseumdaily.common.download.DownloadService;
import com.solroro.thepalacemuseumdaily.common.httpclient.ApiParam;
import com.solroro.thepalacemuseumdaily.common.httpclient.Client;
import com.solroro.thepalacemuseumdaily.common.httpclient.base.ApiResponseHandler;
import com.solroro.thepalacemuseumdaily.common.httpclient.base.BaseResponse;
import com.solroro.thepalacemuseumdaily.common.widget.BottomPopupMenu;
import com.solroro.thepalacemuseumdaily.common.widget.CustomViewPager;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.common.widget.MaskImage;
import com.solroro.thepalacemuseumdaily.common.widget.MenuPopup;
import com.solroro.thepalacemuseumdaily.common.widget.PinView;
import com.solroro.thepalacemuseumdaily.utils.ConfigWrapper;
import com.solroro.thepalacemuseumdaily.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.utils.SolarTerms;
import com.solroro.thepalacemuseumdaily.utils.Start;
import com.solroro.thepalacemuseumdaily.utils.Tools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.PushAgent;
import com.ut.UT;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.mariotaku.gallery3d.app.ImageViewerGLActivity;

/**
 * Registers itself as the click listener for its own views; onClick ignores every tap while the
 * static CLICK_ENABLE is false.
 */
public class MainAction extends ImageViewerGLActivity implements View.OnClickListener {
	/** 封面显示状态 */
	public static final int COVER = 1;
	/** 内容显示状态 */
	public static final int CONTENT = 2;
	
	/**
	 * Both are set just before a WeChat share request is sent: the day's content_date and the
	 * scene name, "Session" or "Timeline". They are public static, so they outlive this activity
	 * instance.
	 */
	public static String mShareDate;
	public static String mShareCategory;
	/**
	 * Static, so it keeps its value across activity instances in the same process. showContent
	 * sets CONTENT, and the end of showCover's left-button animation sets it back to COVER.
	 */
	public static int mShowState = COVER;
	/**
	 * Cleared while a share image is being built and while the WeChat popup is open. It is set
	 * again by every mHandler message and by any popup item click. onClick and onBackPressed
	 * return early while it is false.
	 */
	public static boolean CLICK_ENABLE = true;
	
	/**
	 * Maps the 1242 px design width onto the real screen width. For example, a 1080 px screen
	 * gives 1080/1242 ≈ 0.87, and onLoadFinished multiplies the server's initial scale by this
	 * value.
	 */
	private final float SCALE_FACTOR = App.screenWidth * 1.0f / 1242;
	
	/**
	 * What codes mHandler handles: FAILURE when the cover image is not downloaded yet, ERROR when
	 * createShareImage returns null, SUCCESS when the share bitmap was built.
	 */
	private final int ERROR = 100;
	private final int FAILURE = 101;
	private final int SUCCESS = 102;
	
	/**
	 * Carried in Message.arg1 so mHandler knows which share target to open. SHARE_WEIBO also keeps
	 * the dark background visible.
	 */
	private final int SHARE_QQ = 201;
	private final int SHARE_WEIBO = 202;
	private final int SHARE_WEIXIN = 203;
	
	private TextView mMonthText;
	private TextView mContentName;
	private TextView mContentYear;
	private TextView mTipTitle;
	private TextView mTipContent;
	
	private ImageView mCollectImage;
	private ImageView mSolarTerms;
	protected MenuDrawer mMenuDrawer;
	private MainPagerAdapter mPagerAdapter;
	private ArrayList<Fragment> mContentFragmentList;
	
	private CustomViewPager mViewPager;
	private View mViewPagerCover;
	private PinView mPinView;
	private TextView mSubTitle;
	/**
	 * Coordinates of the first tip, parsed in onLoadFinished and passed to setPinPoint.
	 */
	private float mPinX;
	private float mPinY;
	/**
	 * Half of a 35 dp square; setPinLocation centres the pin on the reported point by taking this
	 * much off each side.
	 */
	private float mHalfPinViewWidth = App.screenDensity * 17.5f;
	
	private View mShareView;
	private ImageView mShareQQ;
	private ImageView mShareWeibo;
	private ImageView mShareWeixin;
	
	private MenuPopup mMenuPopup;
	private BottomPopupMenu mSharePopup;
	
	/**
	 * Written on every onPageScrolled callback and read by the drawer's drag check to tell whether
	 * the pager rests on its last page.
	 */
	private int mPagerScrolledPosition;
	private int mPagerScrolledOffsetPixels;
	
	/**
	 * The zoom target computed in onLoadFinished. showCover zooms back to it, and setPinLocation
	 * compares the live scale with mCurrentScale.
	 */
	private float mCurrentScale;
	private int mCurrentX;
	private int mCurrentY;
	
	/**
	 * Both stay -1 until a page is selected or today's record is found. mCurrentPosition indexes
	 * App.mData and mContentFragmentList alike.
	 */
	private int mCurrentPosition = -1;
	private int mTodayPosition = -1;
	/**
	 * Starts at -1 so the first rebindData call always applies an icon set. Afterwards it is 1 for
	 * a special day (type "1") and 0 otherwise.
	 */
	private int mLastType = -1;
	private Tomorrow mTomorrow;
	
	/**
	 * mDoingLike and mTomorrowLoading each allow one request in flight. mBackToToday hands the
	 * fade-in from backToToday to onPageSelected.
	 */
	private boolean mDoingLike = false;
	private boolean mBackToToday = false;
	private boolean mTomorrowLoading = false;
	/**
	 * Cleared by showContent and set again only at the end of onLoadFinished's delayed runnable;
	 * showCover does nothing while it is false.
	 */
	private boolean mLoadFinished = true;
	
	private IWXAPI wxApi;
	private Tencent mTencent;
	
	/**
	 * Each animation is created on first use and then reused. The translate animations keep the
	 * distance computed from the view's size at that first use.
	 */
	private AlphaAnimation mShowAnimation = null;
	private AlphaAnimation mBgHideAnimation = null;
	private TranslateAnimation mMenuToRightAnim = null;
	private TranslateAnimation mMenuToLeftAnim = null;
	private TranslateAnimation mBottomUpAnim = null;
	private TranslateAnimation mBottomDownAnim = null;
	private TranslateAnimation mLeftBtnHideAnim = null;
	private TranslateAnimation mRightBtnHideAnim = null;
	private TranslateAnimation mLeftBtnShowAnim = null;
	private TranslateAnimation mRightBtnShowAnim = null;
	
	/**
	 * Time of the last back press in cover state that showed the exit toast. A second press within
	 * 1500 ms exits.
	 */
	private long mLastPressBackTime = 0;
	/**
	 * Today's date as yyyy-MM-dd, captured once in onCreate and compared with each record's
	 * content_date.
	 */
	private String mTodayDate;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. It posts showPushDeviceToken to
	 * mHandler instead of calling it directly.
	 */
	private BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("push_callback_receiver_action")){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showPushDeviceToken();
					}
				});
			}
		}
	};
	
	/**
	 * Switches the current page from cover to content. It hides the share panel, the top buttons
	 * and the bottom bar, locks paging, hides the titles, and passes the fragment's content URI to
	 * startViewAction; onLoadFinished later completes the switch.
	 */
	public Callback mCallback = new Callback() {
		@Override
		public void showContent() {
			mLoadFinished = false;
			mShowState = CONTENT;
			
			// Reads the collected flag from the database so the collect icon shows the stored
			// state rather than the cached field.
			MainDataDal dal = new MainDataDal();
			App.mData.get(mCurrentPosition).collected = dal.getMainDataCollectById(App.mData.get(mCurrentPosition).id);
			if (App.mData.get(mCurrentPosition).collected == 1) {
				mCollectImage.setImageResource(R.drawable.ico_collect_selected);
			} else {
				mCollectImage.setImageResource(R.drawable.ico_collect_unselected);
			}
			
			if (mShareView.isShown()) {
				setHideAnim(mShareView);
			}
			
			setLeftBtnHideAnim(findViewById(R.id.layout_main_top_left_btn));
			setRightBtnHideAnim(findViewById(R.id.layout_main_top_right_btn));
			setBottomDownAnim(findViewById(R.id.layout_main_bottom_box));
			
			// Paging stays locked until the end of showCover's animation turns it back on.
			mViewPager.setScrollEnable(false);
			findViewById(R.id.layout_main_back_btn).setVisibility(View.GONE);
			findViewById(R.id.layout_main_title).setVisibility(View.GONE);
			mSolarTerms.setVisibility(View.GONE);
			mSubTitle.setVisibility(View.GONE);
			
			// The cast holds because bindData fills mContentFragmentList only with ContentFragment
			// instances.
			startViewAction(((ContentFragment)mContentFragmentList.get(mCurrentPosition)).getContentUri());
		}
	};
	
	/**
	 * Order matters here. The push receiver and agent start first, and the token display is posted
	 * 5 s later. Today's date is fixed before initView, because data binding compares against it.
	 * The guide opens at most once per version code. The sharing SDK clients are created after the
	 * views.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("push_callback_receiver_action");
		registerReceiver(callbackReceiver, filter);
		
		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.onAppStart();
		pushAgent.enable(App.mRegisterCallback);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showPushDeviceToken();
			}
		}, 5000);
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		mTodayDate = df.format(new Date());
		
		// A missing key reads as 0. Any stored value different from the current version code opens
		// GuideAction and records the current code.
		int versionCode = ConfigWrapper.get("guide_version", 0);
		if (versionCode != App.getInstance().VERSION_CODE) {
			ConfigWrapper.put("guide_version", App.getInstance().VERSION_CODE);
			ConfigWrapper.commit();
			Start.start(this, GuideAction.class);
			overridePendingTransition(R.anim.fade_in, 0);
		}
		
		initView();
		
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}
	
	private void showPushDeviceToken() {
	}

	/**
	 * Builds the drawer and wires the views. Click listeners for the top, back, bottom and collect
	 * controls are set later in bindData, once data exists. Finally it starts both loads.
	 */
	@SuppressLint({ "NewApi", "InflateParams" })
	public void initView() {
		// The tomorrow layout becomes the drawer's menu and layout_main_old its content. The menu
		// is a quarter of the screen width wide.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.END, 1);
		View tomorrowView = LayoutInflater.from(this).inflate(R.layout.layout_tomorrow, null);
		
		TextView tomorrowName = (TextView) tomorrowView.findViewById(R.id.layout_content_tomorrow_name);
		Typeface face2 = Typeface.createFromAsset(getAssets(), "FZ.ttf");
		tomorrowName.setTypeface(face2);
		// Caps the name's height at the screen height minus 180 dp.
		tomorrowName.setMaxHeight((int) (App.screenHeight - 180 * App.screenDensity));
		
		mMenuDrawer.setMenuView(tomorrowView);
		mMenuDrawer.setMenuSize(App.screenWidth / 4);
		mMenuDrawer.setContentView(R.layout.layout_main_old);
		mMenuDrawer.setDrawerIndicatorEnabled(false);
		mMenuDrawer.setTouchMode(2);
		// While paging is disabled, as in content state, the check below reports every view as
		// draggable.
		mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {
				// while the pager scrolls, only its last page, at rest and dragged leftwards, lets the drawer open
				boolean draggable = true;
				if (mViewPager.getScrollEnable()) {
					if (v == mViewPager && App.mData != null) {
						if (mPagerScrolledPosition == App.mData.size() - 1 && mPagerScrolledOffsetPixels == 0 && dx <= 0) {
							draggable = false;
						}
					} else {
						draggable = false;
					}
				}
				return draggable;
			}
		});
		mMenuDrawer.setAllowOpenMenu(false);
		mMenuDrawer.setIndicatorEnable(false);
		mMenuDrawer.setDropShadowEnabled(false);
		mMenuDrawer.setDrawOverlay(false);
		
		// setBackground exists from API 16; older releases fall back to setBackgroundDrawable with
		// the same masked bitmap.
		if (Build.VERSION.SDK_INT >= 16) {
			findViewById(R.id.layout_main).setBackground(new BitmapDrawable(getResources(), MaskImage.getBitmap(this, R.drawable.main_bg, null)));
		} else {
			findViewById(R.id.layout_main).setBackgroundDrawable(new BitmapDrawable(getResources(), MaskImage.getBitmap(this, R.drawable.main_bg, null)));
		}
		
		mViewPagerCover = findViewById(R.id.layout_main_viewPager_cover);
		mViewPagerCover.setOnClickListener(this);
		// The startup overlay disappears after 3 s, or earlier when it is tapped or a scroll
		// settles in cover state.
		mMenuDrawer.postDelayed(new Runnable() {
			@Override
			public void run() {
				mViewPagerCover.setVisibility(View.GONE);
			}
		}, 3000);
		
		mCollectImage = (ImageView) findViewById(R.id.layout_main_collect);
		// mProgress is inherited; mHandler and sharePrepare toggle it.
		mProgress = findViewById(R.id.layout_progress_circle);
		
		mShareView = findViewById(R.id.layout_main_share);
		mShareQQ = (ImageView) findViewById(R.id.layout_main_share_qq);
		mShareWeibo = (ImageView) findViewById(R.id.layout_main_share_weibo);
		mShareWeixin = (ImageView) findViewById(R.id.layout_main_share_weixin);
		
		mShareQQ.setOnClickListener(this);
		mShareWeibo.setOnClickListener(this);
		mShareWeixin.setOnClickListener(this);
		
		mViewPager = (CustomViewPager) findViewById(R.id.layout_main_pager);
		mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());
		
		mMonthText = (TextView) findViewById(R.id.layout_main_title);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMonthText.getLayoutParams();
		// The month title's top sits one sixth of the way down the screen minus 40 dp; the
		// subtitle below sits at one sixth plus 50 dp, so it lands 90 dp lower.
		params.topMargin = (int) (App.screenHeight / 6 - 40 * App.screenDensity); 
		
		Typeface face = Typeface.createFromAsset(getAssets(), "KX.otf");
		mMonthText.setTypeface(face);
		
		mContentName = (TextView) findViewById(R.id.layout_main_content_name);
		mContentName.setTypeface(face2);
		
		mSubTitle= (TextView) findViewById(R.id.layout_content_fragment_subtitle);
		params = (RelativeLayout.LayoutParams) mSubTitle.getLayoutParams();
		params.topMargin = (int) (App.screenHeight / 6 + 50 * App.screenDensity); 
		mSubTitle.setTypeface(face2);
		
		mContentYear = (TextView) findViewById(R.id.layout_main_content_year);
		mContentYear.setTypeface(face2);
		
		mTipTitle = (TextView) findViewById(R.id.layout_main_tips_title);
		mTipTitle.setTypeface(face2);
		
		mTipContent = (TextView) findViewById(R.id.layout_main_tips_content);
		mTipContent.setTypeface(face2);
		
		mSolarTerms = (ImageView) findViewById(R.id.layout_main_solar_terms);
		mMenuPopup = new MenuPopup(this);
		
		mPinView = (PinView) findViewById(R.id.layout_main_pin);
		mPinView.setOnClickListener(this);
		findViewById(R.id.layout_main_tips).setOnClickListener(this);
		findViewById(R.id.layout_main_loadfailed).setOnClickListener(this);
		
		// initData returns at once and binding happens later on the main thread; the tomorrow
		// request runs alongside it.
		initData();
		loadTomorrow();
	}
	
	/**
	 * Reads the stored list on a new thread and replaces App.mData. It then posts
	 * mLoadDataRunnable to mHandler, so the freshness check and any binding run on the main
	 * thread.
	 */
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MainDataDal dal = new MainDataDal();
				App.mData = dal.getMainDataList();
				mHandler.post(mLoadDataRunnable);
			}
		}).start();
	}
	
	/**
	 * Decides what to fetch. An empty cache requests all contents up to today. Otherwise the
	 * newest stored date is compared with today: equal binds at once, older requests the gap. For
	 * example, if the last stored day is three days back, from is that day and to is today. The
	 * load-failed view also reruns this runnable.
	 */
	private Runnable mLoadDataRunnable = new Runnable() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void run() {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String todayDate = df.format(new Date());
			
			if (App.mData == null || App.mData.isEmpty()) {
				loadData(null, todayDate);
			} else {
				// Treats the last entry as the newest day, which holds because loadData appends
				// newer records at the end.
				String lastDate = App.mData.get(App.mData.size() - 1).content_date; 
				if (lastDate.equals(todayDate)) {
					//数据库中的数据已经是最新的
					bindData();
				} else {
					loadData(lastDate, todayDate);
				}
			}
		}
	};
	
	/**
	 * Builds the request parameters and the ArrayList<MainData> type the response is parsed into.
	 * With no from date it asks for "get_contents" up to the given date; otherwise it asks for
	 * "get_date_content" between from and to.
	 */
	private void loadData(String from, String to) {
		Type listType = new TypeToken<ArrayList<MainData>>() {}.getType();
		
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
		if (TextUtils.isEmpty(from)) {
			params.add(new ApiParam<String>("m", "get_contents"));
			params.add(new ApiParam<String>("date", to));
		} else {
			params.add(new ApiParam<String>("m", "get_date_content"));
			params.add(new ApiParam<String>("from", from));
			params.add(new ApiParam<String>("to", to));
		}
		
		Client.requestSync(this, 1, new ApiResponseHandler() {
			@Override
			public void onResult(int api, byte status, Object response) {
				// Status 1 is success and -1 a network failure; any other status changes nothing
				// on screen.
				switch (status) {
				case 1:
					if (response == null) {
						findViewById(R.id.layout_main_loadfailed).setVisibility(View.VISIBLE);
						return;
					}
					
					ArrayList<MainData> temp = (ArrayList<MainData>) response;
					// An empty list neither binds nor shows the failure view, so the pager stays
					// empty.
					if (!temp.isEmpty()) {
						if (App.mData == null || App.mData.isEmpty()) {
							App.mData = temp;
							// The full list is saved off the main thread; bindData below runs at
							// once, without waiting for this thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									MainDataDal dal = new MainDataDal();
									dal.saveMainData(App.mData);
									
									int count = App.mData.size();
									String key;
									boolean collect;
									for (int i = 0; i < count; i ++) {
										// Collect marks kept in preferences under "collect" plus
										// the date are moved into the database. Each key is
										// removed and committed as it is found, and the in-memory
										// flag is set too.
										key = "collect" + App.mData.get(i).content_date;
										collect = ConfigWrapper.get(key, false);
										if (collect) {
											ConfigWrapper.remove(key);
											ConfigWrapper.commit();
											dal.collectData(App.mData.get(i).id, 1);
											App.mData.get(i).collected = 1;
										}
									}
								}
							}).start();
						} else {
							// With from set to the newest cached date, index 0 is that
							// already-stored day, so it is dropped before appending and saving.
							temp.remove(0);
							App.mData.addAll(temp);
							MainDataDal dal = new MainDataDal();
							dal.saveMainData(temp);
						}
						
						bindData();
					}
					break;
				case -1:
					findViewById(R.id.layout_main_loadfailed).setVisibility(View.VISIBLE);
					MSToast.getInstance().show(getString(R.string.network_exception));
					break;
				}
			}
		}, params, listType);
	}
	
	/**
	 * Gives each record its own ContentFragment, passing the record as the serializable
	 * "main_data" argument, and hands the list to the adapter. Then it selects today's page.
	 */
	private void bindData() {
		mContentFragmentList = new ArrayList<Fragment>();
		
		for (int i = 0; i < App.mData.size(); i ++) {
			ContentFragment fragment = new ContentFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("main_data", App.mData.get(i));
			fragment.setArguments(bundle);
			
			mContentFragmentList.add(fragment);
		}
		
		mPagerAdapter.updateData(mContentFragmentList);
		if (!mContentFragmentList.isEmpty()) {
			// If no record matches today this is -1, and ViewPager clamps it to item 0.
			mTodayPosition = getTodayPosition();
			mViewPager.setCurrentItem(mTodayPosition);
			// setCurrentItem does not fire onPageSelected when the item does not change, as when
			// today is item 0. Calling it here binds the first page in that case.
			if(mCurrentPosition == -1) {
				new PagerChangeListener().onPageSelected(mViewPager.getCurrentItem());
			}
			
			// These controls only get listeners once there is data to act on.
			findViewById(R.id.layout_main_top_right_btn).setOnClickListener(this);
			findViewById(R.id.layout_main_top_left_btn).setOnClickListener(this);
			
			findViewById(R.id.layout_main_back_btn).setOnClickListener(this);
			findViewById(R.id.layout_main_bottom_btn).setOnClickListener(this);
			findViewById(R.id.layout_main_bottom_bar).setOnClickListener(this);
			
			mCollectImage.setOnClickListener(this);
		}
	}
	
	/**
	 * Updates the per-page controls. The back button appears for any day but today. The solar-term
	 * icon falls back to transparent. The icon set is only swapped when the special/normal type
	 * changes: going from a normal day to a "1" day switches to white icons and fades the controls
	 * in, while two normal days in a row return before showControls.
	 */
	private void rebindData(MainData data) {
		if (data == null) return;
		
		if (mTodayDate.equals(data.content_date)) {
			findViewById(R.id.layout_main_back_btn).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_main_back_btn).setVisibility(View.VISIBLE);
		}
		
		if (!TextUtils.isEmpty(data.solar_term)) {
			mSolarTerms.setImageResource(SolarTerms.getSolaTermsResByName(data.solar_term));
		} else {
			mSolarTerms.setImageResource(android.R.color.transparent);
		}
		
		boolean special = false;
		if (!TextUtils.isEmpty(data.type) && data.type.equals("1")) {
			special = true;
		}
		int type = special ? 1 : 0;
		
		if (mLastType == type) return;
		
		mLastType = type;
		if (mLastType == 1) {
			((ImageView) findViewById(R.id.layout_main_top_left_btn)).setImageResource(R.drawable.menu_white_selector);
			((ImageView) findViewById(R.id.layout_main_top_right_btn)).setImageResource(R.drawable.share_white_selector);
		} else {
			((ImageView) findViewById(R.id.layout_main_top_left_btn)).setImageResource(R.drawable.menu_selector);
			((ImageView) findViewById(R.id.layout_main_top_right_btn)).setImageResource(R.drawable.share_selector);
		}
		
		showControls();
	}
	
	/**
	 * Special days and local-resource days hide the title, solar-term icon and subtitle; other
	 * days show data.title and data.sub_title.
	 */
	private void bindTitleSolar(MainData data) {
		if (data == null) return;
		
		if ((!TextUtils.isEmpty(data.type) && data.type.equals("1")) || (!TextUtils.isEmpty(data.use_local_res) && data.use_local_res.equals("1"))) {
			mMonthText.setVisibility(View.GONE);
			mSolarTerms.setVisibility(View.GONE);
			mSubTitle.setVisibility(View.GONE);
		} else {
			mMonthText.setText(data.title);
			mMonthText.setVisibility(View.VISIBLE);
			mSolarTerms.setVisibility(View.VISIBLE);
			mSubTitle.setText(data.sub_title);
			mSubTitle.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Dispatches by view id. Every branch except the pin, tips and retry views plays a sound
	 * first.
	 */
	@Override
	public void onClick(View v) {
		if (!CLICK_ENABLE) return;
		
		switch (v.getId()) {
		case R.id.layout_main_pin:
			showTips();
			break;
		case R.id.layout_main_top_left_btn:
			onLeftBtnClick();
			break;
		case R.id.layout_main_top_right_btn:
			App.playSound(App.mClickSound);
			
			onRightBtnClick();
			break;
		case R.id.layout_main_back_btn:
			App.playSound(App.mClickSound);
			
			backToToday();
			break;
		case R.id.layout_main_collect:
			App.playSound(App.mClickSound);
			
			// Toggles collection. Un-collecting deletes the three saved image copies. Collecting
			// copies the share and content images and writes a cover thumbnail on a worker thread.
			// In both cases the new flag is saved and a like request follows.
			final MainData data = App.mData.get(mCurrentPosition);
			if (data.collected == 1) {
				data.collected = 0;
				mCollectImage.setImageResource(R.drawable.ico_collect_unselected);
				File file = new File(CollectionAction.getCollectShareImagePath(data));
				if (file.exists()) {
					file.delete();
				}
				
				file = new File(CollectionAction.getCollectContentImagePath(data));
				if (file.exists()) {
					file.delete();
				}
				
				file = new File(CollectionAction.getCollectCoverImagePath(data));
				if (file.exists()) {
					file.delete();
				}
			} else {
				data.collected = 1;
				mCollectImage.setImageResource(R.drawable.ico_collect_selected);
				
				// The fragment is taken on the main thread, so a page change before the worker
				// runs does not change which images are copied.
				final ContentFragment fragment = (ContentFragment)mContentFragmentList.get(mCurrentPosition);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String share = fragment.getShareImageFilePath();
							Tools.onCopyPic(share, CollectionAction.getCollectShareImagePath(data));
							Tools.onCopyPic(fragment.getContentImageFilePath(), CollectionAction.getCollectContentImagePath(data));
							
							// The thumbnail is one third of the screen width wide, for example 360
							// px on a 1080 px screen.
							Tools.createBitmapThumb(share, CollectionAction.getCollectCoverImagePath(data), (int) (App.screenWidth * 1.0f / 3));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			
			MainDataDal dal = new MainDataDal();
			dal.collectData(App.mData.get(mCurrentPosition).id, App.mData.get(mCurrentPosition).collected);
			
			doLike();
			break;
		case R.id.layout_main_share_qq:
			App.playSound(App.mClickSound);
			
			setHideAnim(mShareView);
			sharePrepare(SHARE_QQ);
			break;
		case R.id.layout_main_share_weibo:
			App.playSound(App.mClickSound);
			
			setHideAnim(mShareView);
			sharePrepare(SHARE_WEIBO);
			break;
		case R.id.layout_main_share_weixin:
			App.playSound(App.mClickSound);
			
			setHideAnim(mShareView);
			sharePrepare(SHARE_WEIXIN);
			break;
		case R.id.layout_main_bottom_btn:
			App.playSound(App.mMenuSound);
			
			setMenuToRightAnim(findViewById(R.id.layout_main_bottom_btn));
			UT.Page.ctrlClicked("OpenEditor");
			break;
		// Hides the failure view and reruns the freshness check through the pager's message queue.
		case R.id.layout_main_loadfailed:
			findViewById(R.id.layout_main_loadfailed).setVisibility(View.GONE);
			
			mViewPager.post(mLoadDataRunnable);
			break;
		case R.id.layout_main_tips:
			setHideAnim(findViewById(R.id.layout_main_tips));
			break;
		}
	}
	
	/**
	 * Shows the tips panel with the first tip of the current record, so tips must hold at least
	 * one entry.
	 */
	private void showTips() {
		setShowAnimation(findViewById(R.id.layout_main_tips));
		
		String tipTitle = App.mData.get(mCurrentPosition).tips.get(0).tip_title;
		final SpannableString sp = new SpannableString("【" + tipTitle + "】");
		sp.setSpan(new TypefaceSpan("serif"), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The title is wrapped in corner brackets, and each bracket gets a serif span. A
		// four-character title makes a six-character string with spans at 0–1 and 5–6.
		sp.setSpan(new TypefaceSpan("serif"), tipTitle.length() + 1, tipTitle.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTipTitle.setText(sp);
		
		String content = App.mData.get(mCurrentPosition).tips.get(0).tip_content;
		if (!TextUtils.isEmpty(content)) {
			// Turns literal backslash-r and backslash-n pairs from the text into real control
			// characters.
			content = content.replace("\\r", "\r");
			content = content.replace("\\n", "\n");
		}
		// The two full-width spaces indent the first line.
		mTipContent.setText("　　" + content);
	}
	
	private void backToToday() {
		findViewById(R.id.layout_gl_root_view).setVisibility(View.GONE);
		// onPageSelected reads this flag, fades the pager back in and clears it. If today is
		// already the current item, setCurrentItem does not fire onPageSelected, so the animation's
		// end fades the pager back in itself.
		mBackToToday = true;
		
		// The pager fades out over 300 ms, then is hidden and moved to today's page.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.layout_main_pager).setVisibility(View.GONE);
				mViewPager.setCurrentItem(mTodayPosition);
				if(mBackToToday) {
					mBackToToday = false;
					setShowAnimation(findViewById(R.id.layout_main_pager));
					setShowAnimation(findViewById(R.id.layout_gl_root_view));
				}
			}
		});
		findViewById(R.id.layout_main_pager).startAnimation(animation);
	}
	
	/**
	 * Needs the current page's cover download finished; otherwise a FAILURE message makes mHandler
	 * ask the fragment to load the share image. When ready, it dims the screen, shows progress,
	 * blocks clicks, and builds the share bitmap on a worker thread.
	 */
	private void sharePrepare(final int share_type) {
		boolean coverCompleted = ((ContentFragment) mContentFragmentList.get(mCurrentPosition)).isCoverDownloadCompleted();
		if (!coverCompleted) {
			Message msg = mHandler.obtainMessage();
			msg.what = FAILURE;
			msg.sendToTarget();
			
			return;
		}
		
		setShowAnimation(findViewById(R.id.layout_main_black_transparent_bg));
		mProgress.setVisibility(View.VISIBLE);
		CLICK_ENABLE = false;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				// A null bitmap becomes ERROR. On SUCCESS, arg1 carries the share target to the
				// handler.
				Bitmap b = ShareWeiboAction.createShareImage(MainAction.this, ((ContentFragment)mContentFragmentList.get(mCurrentPosition)).getShareImageFilePath(), App.mData.get(mCurrentPosition));
				if (b != null) {
					msg.what = SUCCESS;
					msg.arg1 = share_type;
				} else {
					msg.what = ERROR;
				}
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Handles share results. Every message re-enables clicks and hides progress. Runnables posted
	 * to this handler run directly and never reach handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CLICK_ENABLE = true;
			
			mProgress.setVisibility(View.GONE);
			// FAILURE and ERROR messages leave arg1 at 0, so they also clear the dark background.
			// Only a Weibo result keeps it, and onResume removes it later.
			if (msg.arg1 != SHARE_WEIBO) {
				hideBlackBg();
			}
			
			switch (msg.what) {
			case FAILURE:
				((ContentFragment)mContentFragmentList.get(mCurrentPosition)).loadShareImage();
				MSToast.getInstance().show(getString(R.string.loading_img));
				break;
			case ERROR:
				MSToast.getInstance().show(getString(R.string.out_of_memory_error));
				break;
			case SUCCESS:
				// Weibo opens ShareWeiboAction with share_type 1 and the day's date.
				if (msg.arg1 == SHARE_WEIBO) {
					Bundle extra = new Bundle();
					extra.putInt("share_type", 1);
					extra.putString("date", App.mData.get(mCurrentPosition).content_date);
					Start.start(MainAction.this, ShareWeiboAction.class, extra);
					overridePendingTransition(R.anim.fade_in, 0);
				} else if (msg.arg1 == SHARE_QQ) {
					// QQ receives the local share_temp image path, the app name and request type
					// 5.
					Bundle bundle = new Bundle();
					bundle.putString("imageLocalUrl", App.getImageDirPath() + "share_temp");
					bundle.putString("appName", getString(R.string.app_name));
					bundle.putInt("req_type", 5);
					doShareToQQ(bundle);
				} else if (msg.arg1 == SHARE_WEIXIN) {
					// The WeChat popup is built on first use. Clicks stay blocked until one of its
					// items is chosen.
					if (mSharePopup == null) {
						initWeixinPopup();
					}
					mSharePopup.showMenu();
					CLICK_ENABLE = false;
				}
				break;
			}
		}
	};
	
	/**
	 * In content state this returns to the cover; otherwise it opens the menu popup, recreating it
	 * if it is gone.
	 */
	private void onLeftBtnClick() {
		if (mShowState == CONTENT) {
			App.playSound(App.mBackSound);
			showCover();
		} else {
			App.playSound(App.mClickSound);
			
			if (mMenuPopup == null) {
				mMenuPopup = new MenuPopup(MainAction.this);
			}
			mMenuPopup.showMenu();
		}
	}
	
	/**
	 * Toggles the share panel. It hides the panel only when the current cover is complete and the
	 * panel is showing. Otherwise it picks the icon set (normal in content state, special for type
	 * "1" in cover state) and fades the panel in.
	 */
	private void onRightBtnClick() {
		if (App.mData != null && App.mData.size() > mCurrentPosition && App.mData.get(mCurrentPosition).mCoverCompleted && mShareView.isShown()) {
			setHideAnim(mShareView);
		} else {
			if (mShowState == CONTENT) {
				mShareQQ.setImageResource(R.drawable.ico_qq_normal);
				mShareWeibo.setImageResource(R.drawable.ico_weibo_normal);
				mShareWeixin.setImageResource(R.drawable.ico_weixin_normal);
			} else if (!TextUtils.isEmpty(App.mData.get(mCurrentPosition).type) && App.mData.get(mCurrentPosition).type.equals("1")) {//特殊日子
				mShareQQ.setImageResource(R.drawable.ico_qq_special);
				mShareWeibo.setImageResource(R.drawable.ico_weibo_special);
				mShareWeixin.setImageResource(R.drawable.ico_weixin_special);
			} else {
				mShareQQ.setImageResource(R.drawable.ico_qq_normal);
				mShareWeibo.setImageResource(R.drawable.ico_weibo_normal);
				mShareWeixin.setImageResource(R.drawable.ico_weixin_normal);
			}
			
			setShowAnimation(mShareView);
		}
	}
	
	/**
	 * Clears any dark background left by the Weibo share or edit flows when the user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		hideBlackBg();
	}

	/**
	 * Stops all downloads and backs up their list before teardown, only logging any exception,
	 * then unregisters the push receiver.
	 */
	@Override
	public void onDestroy() {
		try {
			DownloadManager downloadManager = DownloadService.getDownloadManager(this);
			if (downloadManager != null) {
				downloadManager.stopAllDownload();
				downloadManager.backupDownloadInfoList();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		
		unregisterReceiver(callbackReceiver);
		
		UT.uninit();
		
		super.onDestroy();
	}
	
	/**
	 * Linear scan returning the first record whose content_date equals mTodayDate, or -1 when
	 * nothing matches or the list is empty.
	 */
	private int getTodayPosition() {
		if (App.mData == null || App.mData.isEmpty()) {
			return -1;
		}
		
		int count = App.mData.size();
		for (int i = 0; i < count; i ++) {
			if (mTodayDate.equals(App.mData.get(i).content_date)) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Returns from content to cover; does nothing until onLoadFinished has finished. It zooms the
	 * viewer back to the stored target. The left button's hide animation drives the rest: when it
	 * ends, the state becomes COVER, the pager returns with paging on, the buttons and bottom bar
	 * slide back, and the page controls are rebound.
	 */
	public void showCover() {
		if (!mLoadFinished) return;
		
		findViewById(R.id.layout_main_pin).setVisibility(View.GONE);
		findViewById(R.id.layout_main_top_right_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_main_top_left_btn).setVisibility(View.VISIBLE);
		
		if (mShareView.isShown()) {
			setHideAnim(mShareView);
		}
		
		zoomInByBitmapCoordinates(mCurrentX, mCurrentY, mCurrentScale, 3);
		
		final View view = findViewById(R.id.layout_main_top_left_btn);
		// Moves the button fully past the left edge; a button at left 30 px and 100 px wide gives
		// -130. It applies only if the shared animation was not created earlier by
		// setLeftBtnHideAnim.
		int distance = -view.getWidth() - view.getLeft();
		if (mLeftBtnHideAnim == null) {
			mLeftBtnHideAnim = new TranslateAnimation(0, distance, 0, 0);
			mLeftBtnHideAnim.setDuration(400);
		}
		// The same animation object is shared with setLeftBtnHideAnim, so this listener replaces
		// that one; only the listener set last runs.
		mLeftBtnHideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				mShowState = COVER;
				
				mViewPager.setVisibility(View.VISIBLE);
				mViewPager.setScrollEnable(true);
				
				setLeftBtnShowAnim(findViewById(R.id.layout_main_top_left_btn));
				setRightBtnShowAnim(findViewById(R.id.layout_main_top_right_btn));
				setBottomUpAnim(findViewById(R.id.layout_main_bottom_box));
				((ContentFragment)mContentFragmentList.get(mCurrentPosition)).showCover();
				
				rebindData(App.mData.get(mCurrentPosition));
				bindTitleSolar(App.mData.get(mCurrentPosition));
			}
		});
		view.startAnimation(mLeftBtnHideAnim);
		
		setRightBtnHideAnim(findViewById(R.id.layout_main_top_right_btn));
		if (findViewById(R.id.layout_main_content).isShown()) {
			setHideAnim(findViewById(R.id.layout_main_content));
		}
	}
	
	/**
	 * Fills the content captions and zooms the viewer to the record's initial viewpoint. The name
	 * starts at 18 sp. A name over 8 characters that wraps at full screen width drops to 15 sp.
	 * The width here is the screen's, not the TextView's.
	 */
	@Override
	public void onLoadFinished() {
		MainData data = App.mData.get(mCurrentPosition);
		
		SpannableString sp = new SpannableString("【" + data.content_name + "】");
		sp.setSpan(new TypefaceSpan("serif"), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new TypefaceSpan("serif"), data.content_name.length() + 1, data.content_name.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mContentName.setTextSize(18);
		
		if (data.content_name.length() > 8) {
			// 计算文字高度
			TextPaint tp2 = new TextPaint();
			tp2.setTextAlign(Paint.Align.LEFT);
			tp2.setTextSize(DisplayUtil.sp2px(this, 18));
			
			Typeface face = Typeface.createFromAsset(getAssets(), "FZ.ttf");
			tp2.setTypeface(face);
			
			StaticLayout myStaticLayout = new StaticLayout(sp, tp2, App.screenWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
			if (myStaticLayout.getLineCount() > 1) {
				mContentName.setTextSize(15);
			}
		}
		mContentName.setText(sp);
		
		mContentYear.setText(data.content_year);
		
		// Decodes only the bounds, which gives the image size without loading its pixels.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(((ContentFragment)mContentFragmentList.get(mCurrentPosition)).getContentImageFilePath(), opts);
		
		// content_init_scale must parse as a float, and content_init_x and content_init_y as
		// integers; other text throws NumberFormatException here.
		float scale = Float.valueOf(data.content_init_scale);
		mCurrentScale = scale * SCALE_FACTOR;
		// For a 2000 px wide image with init_x 0 and scale 2, this gives 1000 - 621/2 = 689.5,
		// which the cast truncates to 689.
		mCurrentX = (int) (opts.outWidth / 2 - (Integer.valueOf(data.content_init_x) + 621) / scale);
		mCurrentY = (int) (opts.outHeight / 2 - (Integer.valueOf(data.content_init_y) + 1104) / scale);
		
		zoomInByBitmapCoordinates(mCurrentX, mCurrentY, mCurrentScale, 0);
		
		// After 150 ms it places or hides the pin, hides the pager and brings in the buttons and
		// captions. Exceptions are only logged, and mLoadFinished is set true either way.
		mViewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (App.mData.get(mCurrentPosition).tips != null && App.mData.get(mCurrentPosition).tips.size() > 0) {
						mPinView.setVisibility(View.VISIBLE);
						mPinX = Float.valueOf(App.mData.get(mCurrentPosition).tips.get(0).tip_x);
						mPinY = Float.valueOf(App.mData.get(mCurrentPosition).tips.get(0).tip_y);
						setPinPoint(mPinX, mPinY);
					} else {
						mPinView.setVisibility(View.GONE);
						setPinPoint(0, 0);
					}
					
					mViewPager.setVisibility(View.GONE);
					setLeftBtnShowAnim(findViewById(R.id.layout_main_top_left_btn));
					setRightBtnShowAnim(findViewById(R.id.layout_main_top_right_btn));
					setShowAnimation(findViewById(R.id.layout_main_content));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				mLoadFinished = true;
			}
		}, 150);
	}

	/**
	 * Back closes things in order: the tips panel first, then content state back to cover, then
	 * the menu popup. Only then does a second press within 1500 ms exit.
	 */
	@Override
	public void onBackPressed() {
		if (!CLICK_ENABLE) return;
		
		if (findViewById(R.id.layout_main_tips).isShown()) {
			setHideAnim(findViewById(R.id.layout_main_tips));
		} else if (mShowState == CONTENT) {
			showCover();
		} else if (mMenuPopup != null && mMenuPopup.isShowing()) {
			mMenuPopup.dismiss();
		} else if (System.currentTimeMillis() - mLastPressBackTime < 1500) {
			super.onBackPressed();
		} else {
			mLastPressBackTime = System.currentTimeMillis();
			MSToast.getInstance().show(getString(R.string.exit_message));
		}
	}
	
	@Override
	public void showProgress() {
	}

	/**
	 * Uses the same animation object as setShowAnimation at 500 ms instead of 300, so the duration
	 * is set again on every call.
	 */
	@Override
	public void showControls() {
		findViewById(R.id.layout_main_top_right_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_main_top_left_btn).setVisibility(View.VISIBLE);
		
		if (mShowState == CONTENT) {
			findViewById(R.id.layout_main_content).setVisibility(View.VISIBLE);
		}
		
		if (mShowAnimation == null) {
			mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		}
		mShowAnimation.setDuration(500);
		
		findViewById(R.id.layout_main_top_right_btn).startAnimation(mShowAnimation);
		findViewById(R.id.layout_main_top_left_btn).startAnimation(mShowAnimation);
		
		if (mShowState == CONTENT) {
			findViewById(R.id.layout_main_content).startAnimation(mShowAnimation);
		}
	}

	/**
	 * Fades out both top buttons and the content panel, and the share panel if it is showing.
	 */
	@Override
	public void hideControls() {
		setHideAnim(findViewById(R.id.layout_main_top_right_btn));
		setHideAnim(findViewById(R.id.layout_main_top_left_btn));
		setHideAnim(findViewById(R.id.layout_main_content));
		
		if (mShareView.isShown()) {
			setHideAnim(mShareView);
		}
	}
	
	/**
	 * Does nothing unless the dim layer is showing. The fade keeps its end state, and at the end
	 * the edit button slides back in if setMenuToRightAnim had hidden it.
	 */
	private void hideBlackBg() {
		final View view = findViewById(R.id.layout_main_black_transparent_bg);
		
		if (!view.isShown()) return;
		
		if (mBgHideAnimation == null) {
			mBgHideAnimation = new AlphaAnimation(1, 0);
			mBgHideAnimation.setFillAfter(true);
		}
		mBgHideAnimation.setDuration(300);
		mBgHideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				
				if (!findViewById(R.id.layout_main_bottom_btn).isShown()) {
					setMenuToLeftAnim(findViewById(R.id.layout_main_bottom_btn));
				}
			}
		});
		view.startAnimation(mBgHideAnimation);
	}
	
	/**
	 * Makes the view visible and fades it in over 300 ms. Views faded in together share this one
	 * animation object.
	 */
	private void setShowAnimation(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			
			if (mShowAnimation == null) {
				mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
			}
			mShowAnimation.setDuration(300);
			
			view.startAnimation(mShowAnimation);
		}
	}
	
	/**
	 * A new animation per call, so each view's listener hides only that view after 400 ms.
	 */
	private void setHideAnim(final View view) {
		if (view != null) {
			AlphaAnimation animation = new AlphaAnimation(1, 0);
			animation.setDuration(400);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(animation);
		}
	}
	
	/**
	 * Hides the edit button and slides it right. When the slide ends it opens EditAction for the
	 * current day and dims the screen. The listener is attached once, and it reads
	 * mCurrentPosition at the moment the slide ends.
	 */
	private void setMenuToRightAnim(final View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
			
			if (mMenuToRightAnim == null) {
				// Half of the screen width plus the button width; 1080 px and 120 px give 600 px.
				mMenuToRightAnim = new TranslateAnimation(0, (App.screenWidth + view.getWidth()) / 2, 0, 0);
				mMenuToRightAnim.setDuration(400);
				mMenuToRightAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						Bundle extra = new Bundle();
						extra.putString("date", App.mData.get(mCurrentPosition).content_date);
						Start.start(MainAction.this, EditAction.class, extra);
						
						overridePendingTransition(R.anim.slide_in_from_bottom, 0);
						
						setShowAnimation(findViewById(R.id.layout_main_black_transparent_bg));
					}
				});
			}
			
			view.startAnimation(mMenuToRightAnim);
		}
	}
	
	private void setMenuToLeftAnim(final View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			
			if (mMenuToLeftAnim == null) {
				// The division binds before the addition, so a 1080 px screen and 120 px button
				// start the slide 1140 px to the right.
				mMenuToLeftAnim = new TranslateAnimation(App.screenWidth + view.getWidth() / 2, 0, 0, 0);
				mMenuToLeftAnim.setDuration(400);
			}
			
			view.startAnimation(mMenuToLeftAnim);
		}
	}
	
	private void setBottomDownAnim(final View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
			
			if (mBottomDownAnim == null) {
				// The distance is the view's height at first use and is kept for later calls, as
				// in setBottomUpAnim.
				mBottomDownAnim = new TranslateAnimation(0, 0, 0, view.getHeight());
				mBottomDownAnim.setDuration(400);
			}
			
			view.startAnimation(mBottomDownAnim);
		}
	}
	
	private void setBottomUpAnim(final View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			
			if (mBottomUpAnim == null) {
				mBottomUpAnim = new TranslateAnimation(0, 0, view.getHeight(), 0);
				mBottomUpAnim.setDuration(400);
			}
			
			view.startAnimation(mBottomUpAnim);
		}
	}
	
	/**
	 * The view is set GONE at once and again when the slide a third of the screen width to the
	 * right ends.
	 */
	private void setRightBtnHideAnim(final View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
			
			if (mRightBtnHideAnim == null) {
				mRightBtnHideAnim = new TranslateAnimation(0, App.screenWidth / 3, 0, 0);
				mRightBtnHideAnim.setDuration(400);
			}
			
			mRightBtnHideAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(mRightBtnHideAnim);
		}
	}
	
	/**
	 * Chooses the share icon from the state and mLastType, then slides the button in from a third
	 * of the screen width to the right.
	 */
	private void setRightBtnShowAnim(final View view) {
		if (view != null) {
			if (mShowState == CONTENT) {
				((ImageView) view).setImageResource(R.drawable.share_content_selector);
			} else {
				if (mLastType == 1) {
					((ImageView) view).setImageResource(R.drawable.share_white_selector);
				} else {
					((ImageView) view).setImageResource(R.drawable.share_selector);
				}
			}
			
			view.setVisibility(View.VISIBLE);
			
			if (mRightBtnShowAnim == null) {
				mRightBtnShowAnim = new TranslateAnimation(App.screenWidth / 3, 0, 0, 0);
				mRightBtnShowAnim.setDuration(400);
			}
			
			view.startAnimation(mRightBtnShowAnim);
		}
	}
	
	/**
	 * Unlike the right button, this one stays visible while sliding and is hidden only when the
	 * animation ends.
	 */
	private void setLeftBtnHideAnim(final View view) {
		if (view != null) {
			if (mLeftBtnHideAnim == null) {
				mLeftBtnHideAnim = new TranslateAnimation(0, -App.screenWidth / 3, 0, 0);
				mLeftBtnHideAnim.setDuration(400);
			}
			
			mLeftBtnHideAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(mLeftBtnHideAnim);
		}
	}
	
	/**
	 * Content state shows the arrow icon; cover state shows the white or normal menu icon
	 * depending on mLastType.
	 */
	private void setLeftBtnShowAnim(final View view) {
		if (view != null) {
			if (mShowState == CONTENT) {
				((ImageView) view).setImageResource(R.drawable.arrow_selector);
			} else {
				if (mLastType == 1) {
					((ImageView) view).setImageResource(R.drawable.menu_white_selector);
				} else {
					((ImageView) view).setImageResource(R.drawable.menu_selector);
				}
			}
			
			view.setVisibility(View.VISIBLE);
			
			if (mLeftBtnShowAnim == null) {
				mLeftBtnShowAnim = new TranslateAnimation(-App.screenWidth / 3, 0, 0, 0);
				mLeftBtnShowAnim.setDuration(400);
			}
			
			view.startAnimation(mLeftBtnShowAnim);
		}
	}
	
	/**
	 * Clears every page's cache, passing true only for the current page.
	 */
	public void clearCache() {
		if (mContentFragmentList == null || mContentFragmentList.isEmpty()) return;
		
		int count = mContentFragmentList.size();
		for (int i = 0; i < count; i ++) {
			if (mCurrentPosition == i) {
				((ContentFragment)mContentFragmentList.get(i)).clearCache(true);
			} else {
				((ContentFragment)mContentFragmentList.get(i)).clearCache(false);
			}
		}
	}
	
	/**
	 * Forwards the result to the Tencent client first. Request code 15 with a date moves the pager
	 * to the matching day and closes the menu; an unknown date leaves the page unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		mTencent.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 15:
			if (data != null) {
				if (mMenuPopup != null && mMenuPopup.isShowing()) {
					mMenuPopup.dismiss();
				}
				
				String date = data.getExtras().getString("date");
				if (App.mData == null || App.mData.isEmpty()) return;
				
				int count = App.mData.size();
				for (int i = 0; i < count; i ++) {
					if (date.equals(App.mData.get(i).content_date)) {
						mViewPager.setCurrentItem(i);
						break;
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Centres the pin square on (x, y). The last argument is true when the live scale is within
	 * 0.05 of the initial one; for example, 0.90 against 0.87 gives true.
	 */
	@Override
	public void setPinLocation(float x, float y, float scale) {
		if (Math.abs(scale - mCurrentScale) < 0.05) {
			mPinView.setPosition((int)(x - mHalfPinViewWidth), (int)(y - mHalfPinViewWidth), 
					(int)(mHalfPinViewWidth + x), (int)(mHalfPinViewWidth + y), true);
		} else {
			mPinView.setPosition((int)(x - mHalfPinViewWidth), (int)(y - mHalfPinViewWidth), 
					(int)(mHalfPinViewWidth + x), (int)(mHalfPinViewWidth + y), false);
		}
	}
	
	/**
	 * Single hook for switching a page to content state; mCallback is this activity's
	 * implementation.
	 */
	public interface Callback {
		void showContent();
	}
	
	/**
	 * Reacts only in cover state; in content state paging is locked and these callbacks do
	 * nothing.
	 */
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the page whose title was last shown, so the title changes only when the rounded
		 * position moves.
		 */
		private int mLastValue = 0;
		
		/**
		 * When a scroll settles, it restores the solar-term icon and subtitle for the current
		 * record and hides the startup overlay.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
			if (mShowState != CONTENT && arg0 == ViewPager.SCROLL_STATE_IDLE) {
				MainData data = App.mData.get(mCurrentPosition);
				
				if (data != null) {
					if ((!TextUtils.isEmpty(data.type) && data.type.equals("1")) || (!TextUtils.isEmpty(data.use_local_res) && data.use_local_res.equals("1"))) {
						mSolarTerms.setVisibility(View.GONE);
						mSubTitle.setVisibility(View.GONE);
					} else {
						mSolarTerms.setVisibility(View.VISIBLE);
						mSubTitle.setText(data.sub_title);
						mSubTitle.setVisibility(View.VISIBLE);
					}
				}
				
				if (mViewPagerCover.isShown()) {
					mViewPagerCover.setVisibility(View.GONE);
				}
			}
		}
		/**
		 * Solar-term icon and subtitle stay hidden while the page moves; only the month title
		 * follows the drag.
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			mPagerScrolledPosition = arg0;
			mPagerScrolledOffsetPixels = arg2;
			
			if (mShowState != CONTENT) {
				mSolarTerms.setVisibility(View.GONE);
				mSubTitle.setVisibility(View.GONE);
				
				// Rounding switches the title halfway through a drag: position 3 with offset 0.6
				// gives page 4.
				int position = Math.round(arg0 + arg1);
				
				if (position != mLastValue) {
					if (App.mData != null && !App.mData.isEmpty()) {
						MainData data = App.mData.get(position);
						
						if (data != null) {
							if ((!TextUtils.isEmpty(data.type) && data.type.equals("1")) || (!TextUtils.isEmpty(data.use_local_res) && data.use_local_res.equals("1"))) {
								mMonthText.setVisibility(View.GONE);
							} else {
								mMonthText.setText(data.title);
								mMonthText.setVisibility(View.VISIBLE);
							}
						}
						
						mLastValue = position;
					}
				}
			}
		}
		/**
		 * Hides the share panel and removes the previous page's cover. It then records the new
		 * position, rebinds the controls and starts the new page's download.
		 */
		@Override
		public void onPageSelected(final int position) {
			if (mShowState != CONTENT) {
				if (mBackToToday) {
					mBackToToday = false;
					
					mMenuDrawer.postDelayed(new Runnable() {
						@Override
						public void run() {
							setShowAnimation(findViewById(R.id.layout_main_pager));
							setShowAnimation(findViewById(R.id.layout_gl_root_view));
						}
					}, 300);
				}
				
				if (mShareView.isShown()) {
					setHideAnim(mShareView);
				}
				
				// Skipped on the first selection, when there is no previous page.
				if (mCurrentPosition != -1) {
					((ContentFragment)mContentFragmentList.get(mCurrentPosition)).removeCover();
				}
				
				mCurrentPosition = position;
				rebindData(App.mData.get(position));
				
				((ContentFragment)mContentFragmentList.get(mCurrentPosition)).startDownload();
			}
		}
	}
	
	/**
	 * Builds the WeChat popup with item 1 for a chat and item 2 for the timeline; any other item
	 * id plays the back sound.
	 */
	private void initWeixinPopup() {
		mSharePopup = new BottomPopupMenu(this);
		mSharePopup.addItem(1, "分享到微信好友");
		mSharePopup.addItem(2, "分享到微信朋友圈");
		
		mSharePopup.setOnMenuClickListener(new BottomPopupMenu.MenuClickListener() {
			@Override
			public void onMenuItemClick(View itemView, int itemId) {
				// Any choice re-enables the clicks mHandler blocked when it opened the popup.
				CLICK_ENABLE = true;
				
				switch (itemId) {
				case 1:
					mShareCategory = "Session";
					mShareDate = App.mData.get(mCurrentPosition).content_date;
					App.playSound(App.mClickSound);
					wechatShare(0);
					break;
				case 2:
					mShareCategory = "Timeline";
					mShareDate = App.mData.get(mCurrentPosition).content_date;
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
	
	/**
	 * Shows a toast when WeChat is missing; otherwise sends the share_temp image as an image
	 * message. Any exception is only logged.
	 */
	private void wechatShare(int flag) {
		if (!wxApi.isWXAppInstalled()) {
			MSToast.getInstance().show(getString(R.string.weixin));
		} else {
			try {
				WXImageObject wximage = new WXImageObject();
				wximage.imagePath = App.getImageDirPath() + "share_temp";  
				WXMediaMessage msg = new WXMediaMessage(wximage);  
				 
				SendMessageToWX.Req req = new SendMessageToWX.Req();  
				req.message = msg;  
				// Flag 0 targets a chat session; any other value targets the timeline.
				req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;  
				// The current time in milliseconds serves as the request's transaction id.
				req.transaction = String.valueOf(System.currentTimeMillis());
				
				wxApi.sendReq(req);
			} catch (Exception e) { 
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Only completion is reported, with the day's date, to the UT share counter. Errors show a
	 * long toast with code, message and detail, and a cancel does nothing.
	 */
	private void doShareToQQ(Bundle params) {
		mTencent.shareToQQ(this, params, new IUiListener() {
			@Override
			public void onCancel() {
				
			}

			@Override
			public void onComplete(Object arg0) {
				UT.Network.share(App.mData.get(mCurrentPosition).content_date, "QQ");
			}

			@Override
			public void onError(UiError e) {
				Toast.makeText(MainAction.this, "onError code:" + e.errorCode
						+ ", msg:" + e.errorMessage + ", detail:"
						+ e.errorDetail, Toast.LENGTH_LONG).show();
			}
			
		});
	}
	
	/**
	 * Asks the server for tomorrow's item as a Tomorrow object and writes its name into the
	 * drawer's text view.
	 */
	@SuppressLint("SimpleDateFormat")
	private void loadTomorrow() {
		// A call made while a request is pending is dropped; the flag clears on every result.
		if (mTomorrowLoading) return;
		mTomorrowLoading = true;
		
		Type type = new TypeToken<Tomorrow>() {}.getType();
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
		params.add(new ApiParam<String>("m", "get_tomorrow"));
		params.add(new ApiParam<String>("date", df.format(new Date())));
		
		Client.requestSync(this, 6, new ApiResponseHandler() {
			@Override
			public void onResult(int api, byte status, Object response) {
				// Cleared before the status check, so a failure also allows a new request.
				mTomorrowLoading = false;
				
				switch (status) {
				case 1:
					if (response == null) return;
					
					try {
						mTomorrow = (Tomorrow) response;
						TextView view = (TextView) mMenuDrawer.getMenuView().findViewById(R.id.layout_content_tomorrow_name);
						view.setText(mTomorrow.tomorrow_content_name);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case -1:
					MSToast.getInstance().show(getString(R.string.network_exception));
					break;
				}
			}
		}, params, type);
	}
	
	/**
	 * Sends a "like" for the current record's id. Only a network failure is shown to the user.
	 */
	private void doLike() {
		// A collect toggle made while a like is still pending sends no second request.
		if (mDoingLike) return;
		mDoingLike = true;
		
		Type type = new TypeToken<BaseResponse>() {}.getType();
		
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
		params.add(new ApiParam<String>("m", "like"));
		params.add(new ApiParam("id", App.mData.get(mCurrentPosition).id));
		
		Client.requestSync(this, 7, new ApiResponseHandler() {
			@Override
			public void onResult(int api, byte status, Object response) {
				mDoingLike = false;
				
				switch (status) {
				case -1:
					MSToast.getInstance().show(getString(R.string.network_exception));
					break;
				}
			}
		}, params, type);
	}
}
