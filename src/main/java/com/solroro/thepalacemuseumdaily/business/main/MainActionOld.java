/*
 * Main screen activity that fetches a list of dated entries from the API, wraps each one in a
 * ContentFragment inside a pager, and opens on the entry whose content_date matches today. The
 * screen has two states, held in the static mShowState. In COVER the pager scrolls and the title,
 * solar-term image and subtitle follow the page. In CONTENT, entered through
 * mCallback.showContent, the pager is locked, the controls slide away, the content image goes to
 * the inherited viewer, and onLoadFinished zooms it to the entry's initial position. Sharing
 * builds a share image on a worker thread and posts the outcome to mHandler, which routes it to
 * QQ, WeChat or ShareWeiboAction. mCurrentPosition indexes both mData and mContentFragmentList, so
 * the two lists must stay index-aligned.
 */
package com.solroro.thepalacemuseumdaily.business.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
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
import android.view.animation.Animation.AnimationListener;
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
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.mariotaku.gallery3d.app.ImageViewerGLActivity;

public class MainActionOld extends ImageViewerGLActivity implements View.OnClickListener  {
	/**
	 * Ratio of screen width to 1242; it multiplies the entry's content_init_scale in
	 * onLoadFinished. For a 1080 px wide screen it is 1080 / 1242 ≈ 0.87.
	 */
	private final float SCALE_FACTOR = App.screenWidth / 1242f;
	
	/**
	 * Values for Message.what, posted by the worker thread in sharePrepare. ERROR and FAILURE lead
	 * to the same out-of-memory toast in mHandler.
	 */
	private final int ERROR = 100;
	private final int FAILURE = 101;
	private final int SUCCESS = 102;
	
    public static final int COVER = 1;
    public static final int CONTENT = 2;
    
    /**
     * Static, so every instance sees the same value. showContent sets it to CONTENT, and it
     * returns to COVER only at the end of showCover's left-button animation.
     */
    public static int mShowState = COVER;
    
    /**
     * Share targets carried in Message.arg1 from sharePrepare to mHandler.
     */
    private final int SHARE_QQ = 201;
    private final int SHARE_WEIBO = 202;
    private final int SHARE_WEIXIN = 203;
    
    /**
     * Static gate. sharePrepare clears it and mHandler restores it. While it is false, onClick and
     * onBackPressed ignore all input.
     */
    public static boolean CLICK_ENABLE = true;
    
    private MainPagerAdapter mPagerAdapter;
    private ArrayList<Fragment> mContentFragmentList;
    
    private ArrayList<MainData> mData;
    
    private CustomViewPager mViewPager;
    
    private View mViewPagerCover;
    
    private ImageView mSolarTerms;
    
    private View mShareView;
    private ImageView mShareQQ;
    private ImageView mShareWeibo;
    private ImageView mShareWeixin;
    
    /**
     * Stays -1 until the pager first reports a selection. loadData checks for -1 to fire
     * onPageSelected by hand.
     */
    private int mCurrentPosition = -1;
    /**
     * Index of today's entry, or -1 when no entry matches. ViewPager clamps a negative item to 0,
     * so -1 opens on the first page.
     */
    private int mTodayPosition = -1;
    
    private TextView mMonthText;
    private TextView mSubTitle;
    
    private TextView mContentName;
    private TextView mContentYear;
    
    private TextView mTipTitle;
    private TextView mTipContent;
    
    /**
     * Starts at -1 so the first rebindData never matches and always sets the button icons.
     * Afterwards it holds 1 for special-type entries and 0 for all others.
     */
    private int mLastType = -1;
    
    /**
     * Last page and pixel offset reported by onPageScrolled. The drawer's drag check reads them to
     * detect the last page at rest.
     */
    private int mPagerScrolledPosition;
    private int mPagerScrolledOffsetPixels;
    
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			CLICK_ENABLE = true;
			mProgress.setVisibility(View.GONE);
			
			if(msg.arg1 != SHARE_WEIBO) {
				hideBlackBg();
			}
			
			switch(msg.what) {
			case ERROR:
			case FAILURE:
				MSToast.getInstance().show(getString(R.string.out_of_memory_error));
				break;
				
			case SUCCESS:
				// Extra share_type 1 tells ShareWeiboAction which share to perform; its value is
				// read only by that screen.
				if(msg.arg1 == SHARE_WEIBO) {
					Bundle extra = new Bundle();
					extra.putInt("share_type", 1);
					Start.start(MainActionOld.this, ShareWeiboAction.class, extra);
					overridePendingTransition(R.anim.fade_in, 0);
					
				} else if(msg.arg1 == SHARE_QQ ) {
					Bundle params = new Bundle();
					// Points QQ at the share_temp file in the image directory, the same path
					// wechatShare sends.
					params.putString("imageLocalUrl", App.getImageDirPath() + "share_temp");
					params.putString("appName", getString(R.string.app_name));
					params.putInt("req_type", 5);
					
					doShareToQQ(params);
				
				} else if(msg.arg1 == SHARE_WEIXIN) {
					// The WeChat target popup is built on the first WeChat share and reused
					// afterwards.
					if(mSharePopup == null) {
	    				initWeixinPopup();
	    			}
	    			mSharePopup.showMenu();
				}
				
				break;
			}
		}
	};
	
    private IWXAPI wxApi;
    private Tencent mTencent;
    
    public static SoundPool mSoundPool;
	public static int mMenuSound;
	public static int mCoverSound1;
	public static int mCoverSound2;
	public static int mClickSound;
	public static int mBackSound;
	
	private BottomPopupMenu mSharePopup;
	
	private Tomorrow mTomorrow;
	
	private boolean mDoingLike = false;
	
	protected MenuDrawer mMenuDrawer;
	
	private boolean mShowTips = false;
	private boolean mTomorrowLoading = false;
	
	private boolean mLoadFinished = true;
	
	private String mTodayDate;
	
	private MenuPopup mMenuPopup;

    /**
     * Shows the guide once per app version, wires the views and data requests in initView, then
     * creates the WeChat and QQ API objects that the share paths use.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Compared as a plain string with each entry's content_date. It is fixed at creation, so
        // it does not change if the activity stays open past midnight.
        mTodayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        
        int versionCode = ConfigWrapper.get("guide_version", 0);
        // The new version code is saved before the guide starts, so the guide appears only once
        // for each version.
        if(versionCode != App.getInstance().VERSION_CODE) {
        	ConfigWrapper.put("guide_version", App.getInstance().VERSION_CODE);
        	ConfigWrapper.commit();
        	Start.start(MainActionOld.this, GuideAction.class);
    		overridePendingTransition(R.anim.fade_in, 0);
        }
        
        initView();
        
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
			
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }
    
    @SuppressLint("NewApi")
	public void initView() {
    	// The drawer sits behind the content on the end side and holds the tomorrow preview. Its
    	// width is a quarter of the screen.
    	mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.END, MenuDrawer.MENU_DRAG_WINDOW);
    	View menuView = LayoutInflater.from(this).inflate(R.layout.layout_tomorrow, null);
    	TextView contentName = (TextView)menuView.findViewById(R.id.layout_content_tomorrow_name);
    	Typeface fzTypeface = Typeface.createFromAsset(getAssets(), "FZ.ttf");
    	contentName.setTypeface(fzTypeface);
    	// Caps the tomorrow name at the screen height minus 180 dp. For example, 1920 px at
    	// density 3 gives 1920 - 540 = 1380 px.
    	contentName.setMaxHeight((int)(App.screenHeight - 180 * App.screenDensity));
    	mMenuDrawer.setMenuView(menuView);
    	
    	mMenuDrawer.setMenuSize(App.screenWidth / 4);
    	mMenuDrawer.setContentView(R.layout.layout_main_old);
    	mMenuDrawer.setDrawerIndicatorEnabled(false);
    	
    	mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
    	
    	mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {
				boolean draggable = true;
				
				if(mViewPager.getScrollEnable()) {
					if (v != mViewPager || mData == null) {
	                    draggable = false;
	                } else if(mPagerScrolledPosition == mData.size() - 1
	                		&& mPagerScrolledOffsetPixels == 0 && dx <= 0) {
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

        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT>=16){
        	findViewById(R.id.layout_main).setBackground(new BitmapDrawable(getResources(), MaskImage.getBitmap(this, R.drawable.main_bg, null)));
	    }else{      
	    	findViewById(R.id.layout_main).setBackgroundDrawable(new BitmapDrawable(getResources(), MaskImage.getBitmap(this, R.drawable.main_bg, null)));
	    }
        
        mViewPagerCover = findViewById(R.id.layout_main_viewPager_cover);
        mViewPagerCover.setOnClickListener(MainActionOld.this);
        
        // Removes the cover overlay after 3 seconds. onPageScrollStateChanged may remove it
        // sooner, once the pager settles.
        mMenuDrawer.postDelayed(new Runnable() {
            @Override
            public void run() {
            	mViewPagerCover.setVisibility(View.GONE);
            }
        }, 3000);
        
        mProgress = findViewById(R.id.layout_progress_circle);
        
        mShareView = findViewById(R.id.layout_main_share);
        mShareQQ = (ImageView)findViewById(R.id.layout_main_share_qq);
        mShareWeibo = (ImageView)findViewById(R.id.layout_main_share_weibo);
        mShareWeixin = (ImageView)findViewById(R.id.layout_main_share_weixin);
        
        mShareQQ.setOnClickListener(this);
        mShareWeibo.setOnClickListener(this);
        mShareWeixin.setOnClickListener(this);
        
        mViewPager = (CustomViewPager)findViewById(R.id.layout_main_pager);
    
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new PagerChangeListener());
        
        mMonthText = (TextView)findViewById(R.id.layout_main_title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mMonthText.getLayoutParams();
        // The title sits at a sixth of the screen height minus 40 dp, and the subtitle at a sixth
        // plus 50 dp, so the subtitle is 90 dp lower. At 1920 px and density 3 these are 200 px
        // and 470 px.
        params.topMargin = (int)(App.screenHeight / 6 - 40 * App.screenDensity);
        
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "KX.otf");
        mMonthText.setTypeface(typeFace);
        
        mContentName = (TextView)findViewById(R.id.layout_main_content_name);
        mContentName.setTypeface(fzTypeface);
        
        mSubTitle = (TextView)findViewById(R.id.layout_content_fragment_subtitle);
        RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams)mSubTitle.getLayoutParams();
        subtitleParams.topMargin = (int)(App.screenHeight / 6 + 50 * App.screenDensity);
        mSubTitle.setTypeface(fzTypeface);
        
        mContentYear = (TextView)findViewById(R.id.layout_main_content_year);
        mContentYear.setTypeface(fzTypeface);
        
        mTipTitle = (TextView)findViewById(R.id.layout_main_tips_title);
        mTipTitle.setTypeface(fzTypeface);
        
        mTipContent = (TextView)findViewById(R.id.layout_main_tips_content);
        mTipContent.setTypeface(fzTypeface);
        
        mSolarTerms  = (ImageView)findViewById(R.id.layout_main_solar_terms);
        
        loadData();
        loadTomorrow();
        
        // At most 5 streams play at once. The pool and sound ids are static so other classes can
        // play them, and onDestroy releases the pool.
        mSoundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
        mMenuSound = mSoundPool.load(this, R.raw.menu_sound, 1);
        mCoverSound1 = mSoundPool.load(this, R.raw.cover_sound1, 1);
        mCoverSound2 = mSoundPool.load(this, R.raw.cover_sound2, 1);
        mClickSound = mSoundPool.load(this, R.raw.click, 1);
        mBackSound = mSoundPool.load(this, R.raw.back, 1);
        
        mMenuPopup = new MenuPopup(this);
        mMenuPopup.setSoundPool(mSoundPool);
        
        mPinView = (PinView)findViewById(R.id.layout_main_pin);
        mPinView.setOnClickListener(MainActionOld.this);
        
        findViewById(R.id.layout_main_tips).setOnClickListener(this);
    }

	@SuppressLint("SimpleDateFormat")
	private void loadData() {
        Type type = new TypeToken<ArrayList<MainData>>(){}.getType();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
		params.add(new ApiParam<String>("m", "get_contents"));
		params.add(new ApiParam<String>("date", df.format(new Date())));

		Client.requestSync(this, 1,
			new ApiResponseHandler() {
				@Override
				public void onResult(int api, byte status, Object response) {
					switch(status) {
					case -1:
						MSToast.getInstance().show(getString(R.string.network_exception));
						break;

					case 1:
						if(response != null) {
							try {
								mData = (ArrayList<MainData>)response;
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if(mData != null) {
								// Fragments are created in the same order as mData, so one index
								// addresses both lists.
								mContentFragmentList = new ArrayList<Fragment>();
								for(int i = 0; i < mData.size(); i++) {
									ContentFragment fragment = new ContentFragment();
									Bundle args = new Bundle();
									args.putSerializable("main_data", (Serializable)mData.get(i));
									fragment.setArguments(args);
									mContentFragmentList.add(fragment);
								}
							
								mPagerAdapter.updateData(mContentFragmentList);
								
								if(!mContentFragmentList.isEmpty()) {
									mTodayPosition = getTodayPosition();
									mViewPager.setCurrentItem(mTodayPosition);
									// When the pager raises no selection event, for example when
									// today is index 0 and that page is already current, the
									// listener is invoked directly so the first page still binds
									// and starts downloading.
									if(mCurrentPosition == -1) {
										new PagerChangeListener().onPageSelected(mViewPager.getCurrentItem());
									}
									// These controls index mData with mCurrentPosition, so they
									// are wired only once the list is non-empty.
									findViewById(R.id.layout_main_top_right_btn).setOnClickListener(MainActionOld.this);
									findViewById(R.id.layout_main_top_left_btn).setOnClickListener(MainActionOld.this);
									findViewById(R.id.layout_main_back_btn).setOnClickListener(MainActionOld.this);
									findViewById(R.id.layout_main_bottom_btn).setOnClickListener(MainActionOld.this);
									findViewById(R.id.layout_main_bottom_bar).setOnClickListener(MainActionOld.this);
									findViewById(R.id.layout_main_collect).setOnClickListener(MainActionOld.this);
								}
							}
						}
						
						break;

					default:
						break;
					}
				}
			},
			params,
			type);
	}
	
	/**
	 * Updates the controls for the given entry. The back button is hidden on today's entry, and
	 * the solar-term image is cleared when the entry has no solar_term. The icon swap and
	 * showControls fade run only when the type changes between special ("1") and normal, because
	 * of the early return on mLastType.
	 */
	private void rebindData(MainData data) {
		if(data != null) {
			
			if(mTodayDate.equals(data.content_date)) {
				findViewById(R.id.layout_main_back_btn).setVisibility(View.GONE);
			} else {
				findViewById(R.id.layout_main_back_btn).setVisibility(View.VISIBLE);
			}
			
			if(!TextUtils.isEmpty(data.solar_term)) {
				int solarTermsResId = SolarTerms.getSolaTermsResByName(data.solar_term);
				mSolarTerms.setImageResource(solarTermsResId);
			} else {
				mSolarTerms.setImageResource(android.R.color.transparent);
			}
			
			int type = 0;
			if(!TextUtils.isEmpty(data.type) && data.type.equals("1")) {
				type = 1;
			}
		
			if(mLastType == type) {
				return;
			}
			
			mLastType = type;
			
			if(mLastType == 1) {
				((ImageView)findViewById(R.id.layout_main_top_left_btn)).setImageResource(R.drawable.menu_white_selector);
				((ImageView)findViewById(R.id.layout_main_top_right_btn)).setImageResource(R.drawable.share_white_selector);
			} else {
				((ImageView)findViewById(R.id.layout_main_top_left_btn)).setImageResource(R.drawable.menu_selector);
				((ImageView)findViewById(R.id.layout_main_top_right_btn)).setImageResource(R.drawable.share_selector);
			}
			
			showControls();
		}
	}
	
	/**
	 * Hides the title, solar-term image and subtitle for special-type entries and for entries with
	 * use_local_res "1". Otherwise it shows them with the entry's title and sub_title.
	 */
	private void bindTitleSolar(MainData data) {
		if(data != null) {
			if((!TextUtils.isEmpty(data.type) && data.type.equals("1"))
				|| (!TextUtils.isEmpty(data.use_local_res) && data.use_local_res.equals("1"))) {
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
	}

	@Override
	public void onClick(View v) {
		if(CLICK_ENABLE) {
			switch(v.getId()) {
			
			case R.id.layout_main_bottom_btn:
				mSoundPool.play(mMenuSound, 1, 1, 0, 0, 1);
				// Slides the bottom button off to the right; the end of that animation opens
				// EditAction.
				setMenuToRightAnim(findViewById(R.id.layout_main_bottom_btn));
				break;
				
			case R.id.layout_main_top_left_btn:
				onLeftBtnClick();
				break;
				
			case R.id.layout_main_top_right_btn:
				mSoundPool.play(mClickSound, 1, 1, 0, 0, 1);
				onRightBtnClick();
				break;
				
			case R.id.layout_main_back_btn:
				mSoundPool.play(mClickSound, 1, 1, 0, 0, 1);
				backToToday();
				break;
				
			case R.id.layout_main_collect:
				mSoundPool.play(mClickSound, 1, 1, 0, 0, 1);
				// The collected flag is stored per entry under "collect" followed by the entry's
				// content_date.
				String key = "collect" + mData.get(mCurrentPosition).content_date;
				boolean collect = ConfigWrapper.get(key, false);
				
				// The icon shows the state after the toggle: an entry that was collected turns
				// unselected.
				if(collect) {
					((ImageView)findViewById(R.id.layout_main_collect)).setImageResource(R.drawable.ico_collect_unselected);
				} else {
					((ImageView)findViewById(R.id.layout_main_collect)).setImageResource(R.drawable.ico_collect_selected);
				}
				
				ConfigWrapper.put(key, !collect ? true : false);
				ConfigWrapper.commit();
				
				// The like request is sent on every toggle, in both directions, unless one is
				// already in flight.
				doLike();
				break;
				
			case R.id.layout_main_share_qq:
				mSoundPool.play(mClickSound, 1, 1, 0, 0, 1);
				setHideAnim(mShareView);
				sharePrepare(SHARE_QQ);
				break;
				
			case R.id.layout_main_share_weibo:
				mSoundPool.play(mClickSound, 1, 1, 0, 0, 1);
				setHideAnim(mShareView);
				sharePrepare(SHARE_WEIBO);
				break;
				
			case R.id.layout_main_share_weixin:
				mSoundPool.play(mClickSound, 1, 1, 0, 0, 1);
				setHideAnim(mShareView);
				sharePrepare(SHARE_WEIXIN);
				break;
				
				
			case R.id.layout_main_tips:
				mShowTips = false;
				setHideAnim(findViewById(R.id.layout_main_tips));
				break;
				
			case R.id.layout_main_pin:
				showTips();
				break;
			}
		}	
	}
	
	/**
	 * Shows the first tip of the current entry. The title is wrapped in 【】 and only the two
	 * brackets get a serif span. For a 4-character title the string has length 6 and the spans
	 * cover [0,1) and [5,6). The content is indented with two full-width spaces.
	 */
	private void showTips() {
		mShowTips = true;
		setShowAnimation(findViewById(R.id.layout_main_tips));
		String title = mData.get(mCurrentPosition).tips.get(0).tip_title;
		
		SpannableString sp = new SpannableString("【" + title + "】");
		sp.setSpan(new TypefaceSpan("serif"), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new TypefaceSpan("serif"), title.length() + 1, title.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mTipTitle.setText(sp);
		mTipContent.setText("　　" + mData.get(mCurrentPosition).tips.get(0).tip_content);
    }
	
	/**
	 * Hides the viewer root, fades the pager out over 300 ms, then jumps to today's page. If the
	 * jump changes the page, onPageSelected clears mBackToToday and fades the views back in
	 * itself. If today was already current, no selection fires and the fade-in here runs instead.
	 */
	private void backToToday() {
		findViewById(R.id.layout_gl_root_view).setVisibility(View.GONE);
		mBackToToday = true;
		
		AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
		hideAnimation.setDuration(300);
		hideAnimation.setAnimationListener(new AnimationListener() {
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
		
		findViewById(R.id.layout_main_pager).startAnimation(hideAnimation);
	}
    
    private void sharePrepare(final int share_type) {
    	// Dims the screen, shows progress and blocks input until mHandler receives the result. The
    	// share image is built off the main thread.
    	setShowAnimation(findViewById(R.id.layout_main_black_transparent_bg));
    	mProgress.setVisibility(View.VISIBLE);
		CLICK_ENABLE = false;
		
		new Thread(new Runnable(){
			@Override
			public void run(){
				// A null bitmap is reported as FAILURE; any other result is SUCCESS, with the
				// share type in arg1.
				Bitmap localBitmap = ShareWeiboAction.createShareImage(MainActionOld.this, ((ContentFragment)mContentFragmentList.get(mCurrentPosition)).getShareImageFilePath(), mData.get(mCurrentPosition));
				Message msg = mHandler.obtainMessage();
				if(localBitmap != null) {
					msg.what = SUCCESS;
					msg.arg1 = share_type;
				} else {
					msg.what = FAILURE;
				}
				
				msg.sendToTarget();
			}
		}).start();
    }

    /**
     * In CONTENT state the left button returns to the cover. Otherwise it opens the menu popup,
     * which is created if it does not exist yet.
     */
    private void onLeftBtnClick() {
    	if(mShowState == CONTENT) {
    		mSoundPool.play(mBackSound, 1, 1, 0, 0, 1);
    		showCover();
    	} else {
    		mSoundPool.play(mClickSound, 1, 1, 0, 0, 1);
    		if(mMenuPopup == null) {
    			mMenuPopup = new MenuPopup(this);
    		}
    		mMenuPopup.showMenu();
    	}
    }
    
	/**
	 * Toggles the share panel. It hides the panel when it is visible and the current entry's cover
	 * has completed. Otherwise it picks the icon set and fades the panel in: normal icons in
	 * CONTENT state, and special icons on the cover of a type "1" entry.
	 */
	private void onRightBtnClick() {
		if(mData != null && mData.size() > mCurrentPosition
				&& mData.get(mCurrentPosition).mCoverCompleted && mShareView.isShown()) {
			setHideAnim(mShareView);
		} else {
			if(mShowState == CONTENT) {
				mShareQQ.setImageResource(R.drawable.ico_qq_normal);
				mShareWeibo.setImageResource(R.drawable.ico_weibo_normal);
				mShareWeixin.setImageResource(R.drawable.ico_weixin_normal);
			} else {
				if(!TextUtils.isEmpty(mData.get(mCurrentPosition).type) && mData.get(mCurrentPosition).type.equals("1")) {
					mShareQQ.setImageResource(R.drawable.ico_qq_special);
					mShareWeibo.setImageResource(R.drawable.ico_weibo_special);
					mShareWeixin.setImageResource(R.drawable.ico_weixin_special);
				} else {
					mShareQQ.setImageResource(R.drawable.ico_qq_normal);
					mShareWeibo.setImageResource(R.drawable.ico_weibo_normal);
					mShareWeixin.setImageResource(R.drawable.ico_weixin_normal);
				}
			}
			
			setShowAnimation(mShareView);
		}
	}

	private long mLastPressBackTime = 0;
	@Override
	public void onBackPressed() {
		if(CLICK_ENABLE) {
			if(findViewById(R.id.layout_main_tips).isShown()) {
				mShowTips = false;
				setHideAnim(findViewById(R.id.layout_main_tips));
				
			} else if(mShowState == CONTENT) {
				showCover();
				
			} else if(mMenuPopup != null && mMenuPopup.isShowing()) {
				mMenuPopup.dismiss();
				
			} else if (System.currentTimeMillis() - mLastPressBackTime < 1500) {
				super.onBackPressed();
				
			} else {
				mLastPressBackTime = System.currentTimeMillis();
				MSToast.getInstance().show(getString(R.string.exit_message));
			}
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        
        hideBlackBg();
    }
    
    @Override
    public void onDestroy() {
        try {
        	DownloadManager downloadManager = DownloadService.getDownloadManager(this);
            if (downloadManager != null) {
                downloadManager.stopAllDownload();
                downloadManager.backupDownloadInfoList();
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        if(mSoundPool != null) {
        	mSoundPool.release();
        }
        super.onDestroy();
    }
    
    /**
     * Linear search for the first entry whose content_date equals today. Returns -1 for a null or
     * empty list, or when no entry matches.
     */
    private int getTodayPosition() {
    	if(mData == null || mData.isEmpty()) {
    		return -1;
    	}
    	
    	int date_count = mData.size();
    	for(int i = 0; i < date_count; i++) {
    		if(mTodayDate.equals(mData.get(i).content_date)) {
    			return i;
    		}
    	}
    	
    	return -1;
    }
    
	/**
	 * Returns from CONTENT to the cover. It does nothing until mLoadFinished is true again, which
	 * happens in onLoadFinished's delayed task. The state switches to COVER only when the left
	 * button's slide-out ends; at that point the pager is shown and unlocked, the controls slide
	 * back, and the fragment and titles are re-bound.
	 */
	public void showCover() {
		if(mLoadFinished) {
			findViewById(R.id.layout_main_pin).setVisibility(View.GONE);
			
			findViewById(R.id.layout_main_top_right_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_main_top_left_btn).setVisibility(View.VISIBLE);
			
			if(mShareView.isShown()) {
				setHideAnim(mShareView);
			}
			
			// Zooms back using the position and scale that onLoadFinished stored for the current
			// entry.
			zoomInByBitmapCoordinates(mCurrentX, mCurrentY, mCurrentScale, 3);
			
			final View view3 = findViewById(R.id.layout_main_top_left_btn);
			// Moves the button left by its own width plus its left offset, so it ends fully off
			// screen. A 100 px button at left 20 moves by -120.
			int distance = -view3.getWidth() - view3.getLeft();
			
			// This cached animation is shared with setLeftBtnHideAnim, so the listener is replaced
			// on every call here.
			if(mLeftBtnHideAnim == null) {
				mLeftBtnHideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, distance, Animation.ABSOLUTE, 0f,  Animation.ABSOLUTE, 0f);
				mLeftBtnHideAnim.setDuration(400);
			}
			
			mLeftBtnHideAnim.setAnimationListener(new AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					view3.setVisibility(View.GONE);
					
					mShowState = COVER;
					mViewPager.setVisibility(View.VISIBLE);
					mViewPager.setScrollEnable(true);
					
					setLeftBtnShowAnim(findViewById(R.id.layout_main_top_left_btn));
					setRightBtnShowAnim(findViewById(R.id.layout_main_top_right_btn));
					setBottomUpAnim(findViewById(R.id.layout_main_bottom_box));
					
					((ContentFragment)mContentFragmentList.get(mCurrentPosition)).showCover();
					
					rebindData(mData.get(mCurrentPosition));
					bindTitleSolar(mData.get(mCurrentPosition));
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
			
			view3.startAnimation(mLeftBtnHideAnim);
			setRightBtnHideAnim(findViewById(R.id.layout_main_top_right_btn));
			
			if(findViewById(R.id.layout_main_content).isShown()) {
				setHideAnim(findViewById(R.id.layout_main_content));
			}
		}
	}

	@Override
	public void showProgress() {
	}
	
	@Override
	public void showControls() {
		findViewById(R.id.layout_main_top_right_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_main_top_left_btn).setVisibility(View.VISIBLE);
		
		if(mShowState == CONTENT) {
			findViewById(R.id.layout_main_content).setVisibility(View.VISIBLE);
		}
		
		if(mShowAnimation == null) {
			mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		}
		mShowAnimation.setDuration(500);
		
		findViewById(R.id.layout_main_top_right_btn).startAnimation(mShowAnimation);
		findViewById(R.id.layout_main_top_left_btn).startAnimation(mShowAnimation);
		
		if(mShowState == CONTENT) {
			findViewById(R.id.layout_main_content).startAnimation(mShowAnimation);
		}
	}

	@Override
	public void hideControls() {
		setHideAnim(findViewById(R.id.layout_main_top_right_btn));
		setHideAnim(findViewById(R.id.layout_main_top_left_btn));
		setHideAnim(findViewById(R.id.layout_main_content));
		
		if(mShareView.isShown()) {
			setHideAnim(mShareView);
		}
	}
	
	@Override
	public void onLoadFinished() {
		MainData data = mData.get(mCurrentPosition);
		
		SpannableString sp = new SpannableString("【" + data.content_name + "】");
		sp.setSpan(new TypefaceSpan("serif"), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new TypefaceSpan("serif"), data.content_name.length() + 1, data.content_name.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mContentName.setTextSize(18);
		
		// Shrink the name when it would wrap onto a second line
		if(data.content_name.length() > 8) {
			TextPaint mTextPaint = new TextPaint();
	        mTextPaint.setTextAlign(Paint.Align.LEFT);
	        mTextPaint.setTextSize(DisplayUtil.sp2px(MainActionOld.this, 18));
	        mTextPaint.setTypeface(Typeface.createFromAsset(getAssets(), "FZ.ttf"));
	        // Measures the bracketed name at 18 sp in the FZ font, wrapped to the screen width. If
	        // the name needs more than one line it drops to 15 sp.
	        StaticLayout myStaticLayout = new StaticLayout(sp, mTextPaint, App.screenWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
	        if(myStaticLayout.getLineCount() > 1) {
	        	mContentName.setTextSize(15);
	        }
		}

		mContentName.setText(sp);
		
		mContentYear.setText(data.content_year);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// decoded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(((ContentFragment)mContentFragmentList.get(mCurrentPosition)).getContentImageFilePath(), opts);
		
		// A non-numeric init scale, x or y string throws from here, outside any try block.
		float scale = Float.valueOf(data.content_init_scale);
		
		mCurrentScale = scale * SCALE_FACTOR;
		// The centre is the image centre minus the offset divided by the scale. For example, a
		// 2000x3000 image with init_x 100, init_y 200 and scale 2 gives x = 1000 - 721/2 = 639 and
		// y = 1500 - 1304/2 = 848. On a 1080 px screen the stored scale is 2 × 0.87 ≈ 1.74.
		mCurrentX = (int)(opts.outWidth / 2 - (Integer.valueOf(data.content_init_x) + 621) / scale);
		mCurrentY = (int)(opts.outHeight / 2 - (Integer.valueOf(data.content_init_y) + 1104) / scale);
		
		zoomInByBitmapCoordinates(mCurrentX, mCurrentY, mCurrentScale, 0);
		
		mViewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the first tip gets a pin. Without tips the pin is hidden and reset to
					// (0,0).
					if(mData.get(mCurrentPosition).tips != null && mData.get(mCurrentPosition).tips.size() > 0) {
						mPinView.setVisibility(View.VISIBLE);
						mPinX = Float.valueOf(mData.get(mCurrentPosition).tips.get(0).tip_x);
						mPinY = Float.valueOf(mData.get(mCurrentPosition).tips.get(0).tip_y);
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
				
				// Set even when the block above throws, so showCover cannot stay blocked.
				mLoadFinished = true;
			}
		}, 150);
	}
	
	/**
	 * Fades the dim background out only if it is visible. Afterwards it slides the bottom button
	 * back in when the button is hidden, which is the case after setMenuToRightAnim opened the
	 * edit screen.
	 */
	private void hideBlackBg() {
		final View transparentBg = findViewById(R.id.layout_main_black_transparent_bg);
		if(transparentBg.isShown()) {
			if(mBgHideAnimation == null) {
				mBgHideAnimation = new AlphaAnimation(1.0f, 0.0f);
				mBgHideAnimation.setFillAfter(true);
			}
			
			mBgHideAnimation.setDuration(300);
			mBgHideAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					transparentBg.setVisibility(View.GONE);
					if(!findViewById(R.id.layout_main_bottom_btn).isShown()) {
						setMenuToLeftAnim(findViewById(R.id.layout_main_bottom_btn));
					}
				}
			});
			
			transparentBg.startAnimation(mBgHideAnimation);
		}
	}
	
	private float mCurrentScale;
	private int mCurrentX;
	private int mCurrentY;
	
	private AlphaAnimation mShowAnimation = null;
	/**
	 * Reuses one AlphaAnimation for every view and resets its duration to 300 ms, because
	 * showControls sets it to 500 ms.
	 */
	private void setShowAnimation(View view) {
		if(view != null) {
			view.setVisibility(View.VISIBLE);
			
			if(mShowAnimation == null) {
				mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
			}
			
			mShowAnimation.setDuration(300);
			view.startAnimation(mShowAnimation);
		}
	}
	
	/**
	 * Creates a new animation on each call, so each view gets its own end listener that sets it to
	 * GONE.
	 */
	private void setHideAnim(final View view) {
		if(view != null) {
			AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
			hideAnimation.setDuration(400);
			hideAnimation.setAnimationListener(new AnimationListener() {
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
			
			view.startAnimation(hideAnimation);
		}
	}
	
	private TranslateAnimation mMenuToRightAnim = null;
	/**
	 * The view is set to GONE at once, and only the animation is drawn. The translation is
	 * computed from the view width at the first call and then cached. When it ends, EditAction
	 * opens for the current entry's date and the screen dims.
	 */
	private void setMenuToRightAnim(final View view) {
		if(view != null) {
			view.setVisibility(View.GONE);
			
			if(mMenuToRightAnim == null) {
				mMenuToRightAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, (App.screenWidth + view.getWidth()) / 2, Animation.ABSOLUTE, 0f,  Animation.ABSOLUTE, 0f);
				mMenuToRightAnim.setDuration(400);
				mMenuToRightAnim.setAnimationListener(new AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						Bundle extra = new Bundle();
						extra.putString("date", mData.get(mCurrentPosition).content_date);
						Start.start(MainActionOld.this, EditAction.class, extra);
						overridePendingTransition(R.anim.slide_in_from_bottom, 0);
					
						setShowAnimation(findViewById(R.id.layout_main_black_transparent_bg));
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});
			}
			
			view.startAnimation(mMenuToRightAnim);
		}
	}
	
	private TranslateAnimation mMenuToLeftAnim = null;
	/**
	 * Slides the view in from the right edge and leaves it VISIBLE. The start offset is fixed at
	 * the first call.
	 */
	private void setMenuToLeftAnim(View view) {
		if(view != null) {
			view.setVisibility(View.VISIBLE);
			
			if(mMenuToLeftAnim == null) {
				mMenuToLeftAnim = new TranslateAnimation(Animation.ABSOLUTE, App.screenWidth + view.getWidth() / 2, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,  Animation.ABSOLUTE, 0f);
				mMenuToLeftAnim.setDuration(400);
			}
			
			view.startAnimation(mMenuToLeftAnim);
		}
	}
	
	private TranslateAnimation mBottomUpAnim = null;
	private TranslateAnimation mBottomDownAnim = null;
	
	
	/**
	 * Moves the bottom box down by its height, captured at the first call, while the view itself
	 * is already GONE.
	 */
	private void setBottomDownAnim(View view) {
		if(view != null) {
			view.setVisibility(View.GONE);
			
			if(mBottomDownAnim == null) {
				mBottomDownAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0f,  Animation.ABSOLUTE, view.getHeight());
				mBottomDownAnim.setDuration(400);
			}
			
			view.startAnimation(mBottomDownAnim);
		}
	}
	
	/**
	 * The reverse slide, which starts one box-height below the final position.
	 */
	private void setBottomUpAnim(View view) {
		if(view != null) {
			view.setVisibility(View.VISIBLE);
			
			if(mBottomUpAnim == null) {
				mBottomUpAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, view.getHeight(),  Animation.ABSOLUTE, 0f);
				mBottomUpAnim.setDuration(400);
			}
			
			view.startAnimation(mBottomUpAnim);
		}
	}
	
	private TranslateAnimation mRightBtnHideAnim = null;
	/**
	 * Slides the right button off by a third of the screen width, then sets it to GONE.
	 */
	private void setRightBtnHideAnim(final View view) {
		if(view != null) {
			view.setVisibility(View.GONE);
			
			if(mRightBtnHideAnim == null) {
				mRightBtnHideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, App.screenWidth / 3, Animation.ABSOLUTE, 0f,  Animation.ABSOLUTE, 0f);
				mRightBtnHideAnim.setDuration(400);
			}
			
			mRightBtnHideAnim.setAnimationListener(new AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
			
			view.startAnimation(mRightBtnHideAnim);
		}
	}
	
	private TranslateAnimation mRightBtnShowAnim = null;
	/**
	 * Chooses the icon for the current state and entry type before sliding the button in from a
	 * third of the screen width to the right.
	 */
	private void setRightBtnShowAnim(View view) {
		if(view != null) {
			if(mShowState == CONTENT) {
				((ImageView)view).setImageResource(R.drawable.share_content_selector);
			} else {
				if(mLastType == 1) {
					((ImageView)view).setImageResource(R.drawable.share_white_selector);
				} else {
					((ImageView)view).setImageResource(R.drawable.share_selector);
				}
			}

			view.setVisibility(View.VISIBLE);
			
			if(mRightBtnShowAnim == null) {
				mRightBtnShowAnim = new TranslateAnimation(Animation.ABSOLUTE, App.screenWidth / 3, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,  Animation.ABSOLUTE, 0f);
				mRightBtnShowAnim.setDuration(400);
			}
			
			view.startAnimation(mRightBtnShowAnim);
		}
	}

	private TranslateAnimation mLeftBtnHideAnim = null;
	private void setLeftBtnHideAnim(final View view) {
		if(view != null) {
			if(mLeftBtnHideAnim == null) {
				mLeftBtnHideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -App.screenWidth / 3, Animation.ABSOLUTE, 0f,  Animation.ABSOLUTE, 0f);
				mLeftBtnHideAnim.setDuration(400);
			}
			
			mLeftBtnHideAnim.setAnimationListener(new AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
			
			view.startAnimation(mLeftBtnHideAnim);
		}
	}
	
	private TranslateAnimation mLeftBtnShowAnim = null;
	/**
	 * Mirror of setRightBtnShowAnim for the left button: an arrow in CONTENT state, otherwise a
	 * menu icon, in white for special entries.
	 */
	private void setLeftBtnShowAnim(View view) {
		if(view != null) {
			if(mShowState == CONTENT) {
				((ImageView)view).setImageResource(R.drawable.arrow_selector);
			} else {
				if(mLastType == 1) {
					((ImageView)view).setImageResource(R.drawable.menu_white_selector);
				} else {
					((ImageView)view).setImageResource(R.drawable.menu_selector);
				}
			}
			
			view.setVisibility(View.VISIBLE);
			
			if(mLeftBtnShowAnim == null) {
				mLeftBtnShowAnim = new TranslateAnimation(Animation.ABSOLUTE, -App.screenWidth / 3, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,  Animation.ABSOLUTE, 0f);
				mLeftBtnShowAnim.setDuration(400);
			}
			
			view.startAnimation(mLeftBtnShowAnim);
		}
	}
	
	private AlphaAnimation mBgHideAnimation = null;
	
	/**
	 * The current page's fragment is called with true and every other fragment with false. Nothing
	 * happens before the list exists.
	 */
	public void clearCache() {
		if(mContentFragmentList == null || mContentFragmentList.isEmpty()) {
			return;
		}
		
		int count = mContentFragmentList.size();
		for(int i = 0; i < count; i++) {
			if(mCurrentPosition == i) {
				((ContentFragment)mContentFragmentList.get(i)).clearCache(true);
			} else {
				((ContentFragment)mContentFragmentList.get(i)).clearCache(false);
			}
		}
	}
	
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Rounded page index last used to set the title; it stops the title from being reset on
		 * every scroll frame.
		 */
		private int mLastValue = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
			// Title and solar-term updates are skipped in CONTENT state, where the pager is
			// locked.
			if(mShowState == CONTENT) {
				return;
			}
			
			// When scrolling settles, it shows the solar term and subtitle for the selected entry,
			// which onPageScrolled hid, and drops the cover overlay.
			if(state == ViewPager.SCROLL_STATE_IDLE) {
				MainData data = mData.get(mCurrentPosition); 
				if(data != null) {
					if((!TextUtils.isEmpty(data.type) && data.type.equals("1"))
							|| (!TextUtils.isEmpty(data.use_local_res) && data.use_local_res.equals("1"))) {
						mSolarTerms.setVisibility(View.GONE);
						mSubTitle.setVisibility(View.GONE);
					} else {
						mSolarTerms.setVisibility(View.VISIBLE);
						
						mSubTitle.setText(data.sub_title);
						mSubTitle.setVisibility(View.VISIBLE);
					}
				}
				
				if(mViewPagerCover.isShown()) {
					mViewPagerCover.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Recorded before the CONTENT check, so the drawer's drag test always sees current
			// values.
			mPagerScrolledPosition = position;
			mPagerScrolledOffsetPixels = positionOffsetPixels;
			
			if(mShowState == CONTENT) {
				return;
			}
			
			mSolarTerms.setVisibility(View.GONE);
			mSubTitle.setVisibility(View.GONE);
			
			// Rounding switches the title as soon as the next page is more than half visible. For
			// example, position 2 with offset 0.6 gives 3.
			int i = Math.round(position + positionOffset);
			if(i != mLastValue) {
				if(mData != null && !mData.isEmpty()) {
					MainData data = mData.get(i); 
					if(data != null) {
						if((!TextUtils.isEmpty(data.type) && data.type.equals("1"))
								|| (!TextUtils.isEmpty(data.use_local_res) && data.use_local_res.equals("1"))) {
							mMonthText.setVisibility(View.GONE);
						} else {
							mMonthText.setText(data.title);
							mMonthText.setVisibility(View.VISIBLE);
						}
					}
					
					mLastValue = i;
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			if(mShowState == CONTENT) {
				return;
			}
			
			// Consumes the flag set by backToToday and fades the pager and viewer back in after
			// 300 ms.
			if(mBackToToday) {
				mBackToToday = false;
				mMenuDrawer.postDelayed(new Runnable() {
					@Override
					public void run() {
						setShowAnimation(findViewById(R.id.layout_main_pager));
						setShowAnimation(findViewById(R.id.layout_gl_root_view));
					}
		        }, 300);
			}
			
			if(mShareView.isShown()) {
				setHideAnim(mShareView);
			}
			
			if(mCurrentPosition != -1) {
				((ContentFragment)mContentFragmentList.get(mCurrentPosition)).removeCover();
			}
			
			mCurrentPosition = position;
			
			rebindData(mData.get(position));
			((ContentFragment)mContentFragmentList.get(mCurrentPosition)).startDownload();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
		// Forwarded to the QQ SDK so its share listener receives results.
		mTencent.onActivityResult(requestCode, resultCode, intent);
		
    	switch(requestCode) {
		// Request 15 returns a date extra. The pager jumps to the first entry with that
		// content_date, and nothing happens if none matches.
		case 15:
			if(intent != null) {
				if(mMenuPopup != null && mMenuPopup.isShowing()) {
					mMenuPopup.dismiss();
				}
				
				String date = intent.getExtras().getString("date");
				if(mData != null && !mData.isEmpty()) {
					int date_count = mData.size();
					for(int i = 0; i < date_count; i++) {
						if(date.equals(mData.get(i).content_date)) {
							mViewPager.setCurrentItem(i);
							break;
						}
					}
				}
			}
			break;
    	}
    }

	@Override
	public void setPinLocation(float x, float y, float scale) {
		if(Math.abs(scale - mCurrentScale) < 0.05) {
			mPinView.setPosition((int)(x - mHalfPinViewWidth), (int)(y - mHalfPinViewWidth),
					(int)(x + mHalfPinViewWidth), (int)(y + mHalfPinViewWidth), true);
		} else {
			mPinView.setPosition((int)(x - mHalfPinViewWidth), (int)(y - mHalfPinViewWidth),
					(int)(x + mHalfPinViewWidth), (int)(y + mHalfPinViewWidth), false);
		}
	}
	
	private PinView mPinView;
	
	private float mHalfPinViewWidth = App.screenDensity * 17.5f;
	private float mPinX;
	private float mPinY;
	
	/**
	 * Item 1 shares to a WeChat chat and item 2 to the timeline. Any other id only plays the back
	 * sound.
	 */
	private void initWeixinPopup() {
    	mSharePopup = new BottomPopupMenu(this);
    	mSharePopup.addItem(1, "分享到微信好友");
    	mSharePopup.addItem(2, "分享到微信朋友圈");
    	mSharePopup.setOnMenuClickListener(new BottomPopupMenu.MenuClickListener() {
			@Override
			public void onMenuItemClick(View itemView, int itemId) {
				switch(itemId) {
				case 1:
					mSoundPool.play(mClickSound, 1, 1, 0, 0, 1);
					wechatShare(0);
					break;
					
				case 2:
					mSoundPool.play(mClickSound, 1, 1, 0, 0, 1);
					wechatShare(1);
					break;
					
				default:
					mSoundPool.play(mBackSound, 1, 1, 0, 0, 1);
					break;
				}
			}
		});
    }
    
    /**
     * If WeChat is missing, a toast is shown and nothing is sent. The timestamp is used as the
     * request's transaction id, and flag 0 selects a chat while any other value selects the
     * timeline.
     */
    private void wechatShare(int flag) {
		if(!wxApi.isWXAppInstalled()) {
			MSToast.getInstance().show(getString(R.string.weixin));
		} else {
			try {
				WXImageObject wximage = new WXImageObject();
				wximage.imagePath = App.getImageDirPath() + "share_temp";
				
				WXMediaMessage msg = new WXMediaMessage(wximage);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = msg;
				req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				req.transaction = String.valueOf(System.currentTimeMillis());
				
				wxApi.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void doShareToQQ(Bundle params) {
		// Only errors are reported, as a long toast with code, message and detail. Completion and
		// cancel do nothing.
		mTencent.shareToQQ(this, params, new IUiListener() {
			@Override
			public void onError(UiError e) {
				Toast.makeText(MainActionOld.this,
						"onError code:" + e.errorCode + ", msg:"
								+ e.errorMessage + ", detail:" + e.errorDetail,
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(Object arg0) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void loadTomorrow() {
		if(mTomorrowLoading) {
			return;
		}
		
		mTomorrowLoading = true;
		
		Type type = new TypeToken<Tomorrow>(){}.getType();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
		params.add(new ApiParam<String>("m", "get_tomorrow"));
		params.add(new ApiParam<String>("date", df.format(new Date())));
		
		Client.requestSync(this, 6,
			new ApiResponseHandler() {
				@Override
				public void onResult(int api, byte status, Object response) {
					mTomorrowLoading = false;
					
					switch(status) {
					case -1:
						MSToast.getInstance().show(getString(R.string.network_exception));
						break;
						
					case 1:
						if(response != null) {
							try {
								mTomorrow = (Tomorrow)response;
								
								TextView text = (TextView)mMenuDrawer.getMenuView().findViewById(R.id.layout_content_tomorrow_name);
								text.setText(mTomorrow.tomorrow_content_name);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;

					default:
						break;
					}
				}
			},
			params,
			type);
	}
	
	/**
	 * Sends API 7 (like) with the current entry's id. Calls made while a request is in flight are
	 * dropped, and only a network failure (-1) is reported.
	 */
	private void doLike() {
		if(mDoingLike) {
			return;
		}
		
		mDoingLike = true;
		
		Type type = new TypeToken<BaseResponse>(){}.getType();
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
		params.add(new ApiParam<String>("m", "like"));
		params.add(new ApiParam<>("id", mData.get(mCurrentPosition).id));
		
		Client.requestSync(this, 7,
			new ApiResponseHandler() {
				@Override
				public void onResult(int api, byte status, Object response) {
					mDoingLike = false;
					
					switch(status) {
					case -1:
						MSToast.getInstance().show(getString(R.string.network_exception));
						break;

					default:
						break;
					}
				}
			},
			params,
			type);
	}
	
	/**
	 * Set by backToToday, and cleared by whichever runs first: onPageSelected or the fade-out's
	 * end.
	 */
	private boolean mBackToToday = false;
	
	/**
	 * Single hook used to switch the screen into CONTENT state.
	 */
	public interface Callback {
		void showContent();
	}
	
	/**
	 * mCallback is created in the constructor, so it exists before onCreate. showContent marks
	 * loading as unfinished, which blocks showCover until onLoadFinished's delayed task. It then
	 * sets the collect icon, slides the controls away, locks the pager, hides the titles, and
	 * passes the current fragment's content URI to startViewAction.
	 */
	public MainActionOld() {
		mCallback = new Callback() {
			@Override
			public void showContent() {
				mLoadFinished = false;
				
				mShowState = CONTENT;
				
				boolean collect = ConfigWrapper.get("collect" + mData.get(mCurrentPosition).content_date, false);
				if(collect) {
					((ImageView)findViewById(R.id.layout_main_collect)).setImageResource(R.drawable.ico_collect_selected);
				} else {
					((ImageView)findViewById(R.id.layout_main_collect)).setImageResource(R.drawable.ico_collect_unselected);
				}
				
				if(mShareView.isShown()) {
					setHideAnim(mShareView);
				}
				
				setLeftBtnHideAnim(findViewById(R.id.layout_main_top_left_btn));
				setRightBtnHideAnim(findViewById(R.id.layout_main_top_right_btn));
				setBottomDownAnim(findViewById(R.id.layout_main_bottom_box));
				
				mViewPager.setScrollEnable(false);
				
				findViewById(R.id.layout_main_back_btn).setVisibility(View.GONE);
				findViewById(R.id.layout_main_title).setVisibility(View.GONE);
				mSolarTerms.setVisibility(View.GONE);
				
				mSubTitle.setVisibility(View.GONE);
				
				startViewAction(((ContentFragment)mContentFragmentList.get(mCurrentPosition)).getContentUri());
			}
		};
	};
	
	public Callback mCallback;
}
