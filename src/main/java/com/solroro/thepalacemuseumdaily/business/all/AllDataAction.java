/*
 * Shows every daily content entry as a calendar grid in five columns, with year and month header
 * rows. A worker thread builds the list through createAllData. It reuses the cached App.mData if
 * present, and otherwise requests entries up to a cut-off date from Api.CONTENT. Both paths then
 * post mUpdateRunnable. The grid first shows only the current year. Each pull-to-refresh lowers
 * mLoadYear by one, and mUpdateRunnable prepends that year's containers to realData until
 * everything is shown. GridSpacingDecoration reads realData to place the gaps between day cells.
 */
package com.solroro.thepalacemuseumdaily.business.all;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.evlalor.common.manager.ActivityManager;
import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.Constant;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.business.all.adapter.AllDataAdapter;
import com.solroro.thepalacemuseumdaily.business.search.SearchAction;
import com.solroro.thepalacemuseumdaily.common.api.Api;
import com.solroro.thepalacemuseumdaily.common.constant.GlobalKt;
import com.solroro.thepalacemuseumdaily.common.utils.DateUtil;
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.common.utils.ThreadScheduler;
import com.solroro.thepalacemuseumdaily.common.utils.Tools;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.common.widget.refreshheader.IAnimDrawable;
import com.solroro.thepalacemuseumdaily.common.widget.refreshheader.MouseAnimDrawable;
import com.solroro.thepalacemuseumdaily.common.widget.refreshheader.PullRefreshHeaderView;
import com.solroro.thepalacemuseumdaily.from20221129.CommonHelpKt;
import com.solroro.thepalacemuseumdaily.model.bean.MainData;
import com.solroro.thepalacemuseumdaily.model.response.MainDataResponse;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.http.RequestParams;

public class AllDataAction extends BaseUmengAction {
    private float FIRST_CHILD_TOP = -50 * AppInfo.SCREEN_DENSITY;
    /**
     * Codes stored in DataContainer.itemType. createAllData uses YEAR for the header before
     * January 1, MONTH for the header before the first of any month, and DAY for each content
     * entry.
     */
    public static final int ITEM_TYPE_YEAR = 0x101;
    public static final int ITEM_TYPE_MONTH = 0x102;
    public static final int ITEM_TYPE_DAY = 0x103;

    /**
     * Full list built by createAllData, with headers included and entries past the cut-off date
     * removed. realData holds the part of it currently on screen.
     */
    private List<AllDataAdapter.DataContainer> mData;
    private AllDataAdapter mAdapter;
    private IRecyclerView mIRecyclerView;

    /**
     * Only read in onCreate after super.onCreate and initView. The notch spacer therefore appears
     * only if onNotchCreate ran before that point.
     */
    private boolean isNotchCreate = false;

    /**
     * mLoadYear is the earliest year to show, and mLastYear is the earliest year already shown.
     * Both start at the current year Y, and equal values mark the first pass.
     */
    private int mLoadYear = 0;
    private int mLastYear = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_all_data);

        mLoadYear = Calendar.getInstance().get(Calendar.YEAR);
        mLastYear = mLoadYear;

        initView();

        if (isNotchCreate) {
            ImageView im = findViewById(R.id.imNotch);
            im.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) im.getLayoutParams();
            // Makes the spacer exactly as tall as the status bar.
            params.height =  App.Companion.getStatusBarHeight();
            im.setLayoutParams(params);
        }
    }

    @Override
    public void onNotchCreate(Activity activity) {
        super.onNotchCreate(activity);
        isNotchCreate = true;
    }

    /**
     * The list handed to the adapter. It grows by prepending older years, and the decoration
     * indexes into it by adapter position.
     */
    private ArrayList<AllDataAdapter.DataContainer> realData;

    private void initView() {

        findViewById(R.id.imSearch).setOnClickListener(m -> {
            App.playSound(App.mClickSound);

            ActivityManager.start(AllDataAction.this, SearchAction.class);
            overridePendingTransition(R.anim.slide_in_from_bottom, 0);
            SensorsDataAutoTrackHelper.trackViewOnClick(m);
        });

        realData = new ArrayList<>();

        findViewById(R.id.imBack).setOnClickListener(m -> {
            App.playSound(App.mBackSound);

            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(m);
        });
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(TypefaceUtil.TYPEFACE_FZ);


        mIRecyclerView = findViewById(R.id.layout_all_data_irecyclerView);
        // Five columns. The span index check in GridSpacingDecoration and the row estimate in
        // mUpdateRunnable both depend on this count.
        mIRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        mIRecyclerView.addItemDecoration(new GridSpacingDecoration());

        mAdapter = new AllDataAdapter(this);
        mIRecyclerView.setIAdapter(mAdapter);


        PullRefreshHeaderView refreshHeaderView = new PullRefreshHeaderView(this);
        // The header is 100dp tall, and the same value is the total drag distance, so a full pull
        // matches the header height.
        int height = DisplayUtil.dip2px(this, 100f);

        // Both arrays are empty, so only the loop animation from GLOBAL's loading images plays
        // during a refresh.
        int[] pullRes = {};
        int[] startAnimres = {};

        refreshHeaderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        IAnimDrawable animDrawable = new MouseAnimDrawable(this, refreshHeaderView);
        ((MouseAnimDrawable) animDrawable).setHeight(DisplayUtil.dip2px(this, 80));
        ((MouseAnimDrawable) animDrawable).setTotalDragDistance(height);
        animDrawable.setDuration(20);

        animDrawable.setPullResources(pullRes);
        animDrawable.setStartAnimResources(startAnimres);
        animDrawable.setLoopAnimResources(GlobalKt.getLOADING_IMAGE_ID());
        refreshHeaderView.setAnimDrawable(animDrawable);

        mIRecyclerView.setRefreshHeaderView(refreshHeaderView);

        mIRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull asks for one more earlier year. The runnable then adds only containers
                // from mLoadYear up to the old mLastYear.
                mLoadYear -= 1;
                runOnUiThread(mUpdateRunnable);
            }
        });

        ThreadScheduler.get().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Cached data is copied into App.mDataAll because createAllData reads only that
                // field.
                if (App.mData != null && !App.mData.isEmpty()) {
                    App.mDataAll = App.mData;
                    mData = createAllData();
                    runOnUiThread(mUpdateRunnable);
                } else {
                    String today = DateUtil.formatDate(new Date());
                    // For this channel value, the cut-off is whatever getLastDayOfNextMonth
                    // returns rather than today. createAllData applies the same cut-off when it
                    // filters entries.
                    if ("yingyongbao".equals(Constant.INSTANCE.getINFINITE())){
                        loadData(null, CommonHelpKt.getLastDayOfNextMonth(CommonHelpKt.time2String("0","yyyy-MM-dd"),"yyyy-MM-dd"));
                    } else {
                        loadData(null, today);
                    }
                }
            }
        });

    }

    /**
     * Posts method "get_date_content" with the cut-off in "to". A null or empty response leaves
     * the screen blank, with no retry.
     */
    private void loadData(final ArrayList<MainData> data, String to) {
        RequestParams rp = Api.CONTENT.buildParams();
        rp.addBodyParameter("m", "get_date_content");
        rp.addBodyParameter("to", to);

        Api.CONTENT.send(rp, MainDataResponse.class, data1 -> {
            if (data1 != null && !data1.isEmpty()) {

                // Stored globally before createAllData runs, since that method reads App.mDataAll.
                App.mDataAll = data1;
                mData = createAllData();
                runOnUiThread(mUpdateRunnable);

            }
        });
    }

    /**
     * Runs on the UI thread after every load and refresh. It copies the next slice of mData into
     * realData and updates the adapter.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing when createAllData produced no items.
            if (mData != null && !mData.isEmpty()) {
                // The footer image is added only once, on the first pass that has data.
                if (mIRecyclerView.getFooterContainer().getChildCount() == 0) {
                    ImageView footerView = new ImageView(AllDataAction.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    footerView.setLayoutParams(params);
                    footerView.setImageResource(R.drawable.ico_all_content_footer);
                    footerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    int padding = (int) (15 * AppInfo.SCREEN_DENSITY);
                    footerView.setPadding(0, padding, 0, padding);

                    mIRecyclerView.addFooterView(footerView);
                }

                ArrayList<AllDataAdapter.DataContainer> data= new ArrayList<>();
                for (AllDataAdapter.DataContainer container : mData) {
                    // On the first pass this keeps every container with year >= Y. After one
                    // refresh, mLoadYear is Y-1 and mLastYear is Y, so only containers of year Y-1
                    // pass.
                    if (mLoadYear == mLastYear) {
                        if (container.year >= mLoadYear) {
                            data.add(container);
                        }
                    } else if (container.year >= mLoadYear && container.year < mLastYear) {
                        data.add(container);
                    }
                }
                // Records the new lower bound so the next refresh does not add the same year
                // again.
                mLastYear = mLoadYear;

                if (realData.size() == 0) {
                    realData.addAll(data);
                } else {
                    // Reversing first and then inserting each item at index 0 keeps chronological
                    // order. For example, [a,b,c] becomes [c,b,a], and the inserts give [a,b,c]
                    // ahead of the old items.
                    Collections.reverse(data);
                    for (AllDataAdapter.DataContainer it:data){
                        realData.add(0,it);
                    }
                }
                mAdapter.setList(realData);
                mIRecyclerView.setRefreshing(false);
                // Pulling is disabled once every container in mData is on screen. Years with no
                // entries just give an empty pass.
                if (realData.size() == mData.size()) {
                    mIRecyclerView.setRefreshEnabled(false);
                }
                ObjectAnimator.ofFloat(mIRecyclerView, "alpha", 0, 1).setDuration(500).start();

                // Scrolls down by an estimate of the height of the newly prepended rows, so the
                // previously visible cells stay in view. For example, 37 new containers give 37/5
                // = 7 rows, each mDayItemWidth pixels high.
                int dw = data.size() / 5;
                dw = dw * mAdapter.mDayItemWidth;
                mIRecyclerView.scrollBy(0, dw);
            }
        }
    };


    /**
     * Walks App.mDataAll in order and emits a day container for each entry up to the cut-off date.
     * A year header goes before January 1 and a month header before day 1 of any month, so a
     * header appears only if that first day has an entry.
     */
    private List<AllDataAdapter.DataContainer> createAllData() {
        List<AllDataAdapter.DataContainer> items = new ArrayList<>();

        Date date = null;

        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // Parses content_date as year-month-day. If parsing fails, the error is logged.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        if (App.mDataAll != null && !App.mDataAll.isEmpty()) {

            int position = 0;
            for (MainData it : App.mDataAll) {
                AllDataAdapter.DataContainer container = new AllDataAdapter.DataContainer();
                container.data = it;
                container.itemType = ITEM_TYPE_DAY;
                // The counter advances before the cut-off check, so position is the entry's index
                // in App.mDataAll, not its index in items.
                container.position = position++;

                try {
                    date = df.parse(it.content_date);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                if (date != null) {
                    // The cut-off matches the one loadData sends: today, or the
                    // getLastDayOfNextMonth value for that channel.
                    String today = DateUtil.formatDate(new Date());
                    if ("yingyongbao".equals(Constant.INSTANCE.getINFINITE())){
                         today = CommonHelpKt.getLastDayOfNextMonth(CommonHelpKt.time2String("0","yyyy-MM-dd"),"yyyy-MM-dd");
                    }
                    long  contentTime = 0;
                    long  todayTime = 0;
                    try {
                        contentTime =  Tools.dateToStamp(container.data.content_date);
                        todayTime = Tools.dateToStamp(today);
                        // Entries dated after the cut-off are skipped, and an entry dated exactly
                        // on it is kept.
                        if (contentTime > todayTime  ){
                            continue;
                        }
                        calendar.setTime(date);
                        container.year = calendar.get(Calendar.YEAR);
                        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January, which the
                        // header checks and the decoration expect.
                        container.month = calendar.get(Calendar.MONTH) + 1;
                        container.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);



                        // Headers are added before the day itself, in the order year, month, day.
                        if (container.dayOfMonth == 1) {
                            if (container.month == 1) {
                                AllDataAdapter.DataContainer year = new AllDataAdapter.DataContainer();
                                year.year = container.year;
                                year.month = container.month;
                                year.itemType = ITEM_TYPE_YEAR;
                                items.add(year);
                            }

                            AllDataAdapter.DataContainer month = new AllDataAdapter.DataContainer();
                            month.year = container.year;
                            month.month = container.month;
                            month.itemType = ITEM_TYPE_MONTH;
                            items.add(month);
                        }
                        items.add(container);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                }
            }
        }
        return items;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the pause and resume state on to the adapter.
        mAdapter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdapter.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops any pending update from the view's queue and stops the adapter's downloads before
        // the activity is torn down.
        mIRecyclerView.removeCallbacks(mUpdateRunnable);
        mAdapter.stopDownload();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs the exit slide after every finish, matching the entry slide used when opening
        // search.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    /**
     * Adds gaps between day cells. Full-span header rows get none.
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            if (params.isFullSpan()) {
                outRect.top = 0;
                outRect.bottom = 0;
                outRect.left = 0;
                outRect.right = 0;
            } else {
                int hSpacing = (int) (4 * AppInfo.SCREEN_DENSITY);
                int tSpacing = 0;

                // Adapter position minus 2 indexes realData, the list the adapter shows. The
                // offset of 2 leaves room for the header views IRecyclerView places before
                // adapter items.
                AllDataAdapter.DataContainer container = realData.get(parent.getChildAdapterPosition(view) - 2);
                // The first four days of January get no top gap, and every other day gets the same
                // gap as the column spacing.
                if (container.month != 1 || container.dayOfMonth >= 5) {
                    tSpacing = hSpacing;
                }

                outRect.top = tSpacing;

                // Span indices 0 to 3 get a right gap. The fifth column gets none, so there is no
                // gap at the right edge.
                if (params.getSpanIndex() < 4) {
                    outRect.right = hSpacing;
                } else {
                    outRect.right = 0;
                }
                outRect.bottom = 0;
                outRect.left = 0;
            }
        }
    }
}
