/*
 * Shows a screen listing exhibition summaries that are fetched page by page from the exhibition
 * API, with pull-to-refresh and load-more in an IRecyclerView. Half a second after the views are
 * built, the refresh header is switched on. onRefresh resets the page counter to 1 and onLoadMore
 * reuses it, and both go through loadData, which sends the request and, on the answer, replaces or
 * extends mTopicData and hands it to TopicAdapter. The fields current, mRequestSeq and mLoading
 * are shared by these three methods: current is the next page to ask for, mRequestSeq lets only
 * the newest answer through, and mLoading stops load-more requests from stacking. Tapping a row
 * logs analytics events and opens TopicDetailAction with the chosen item.
 */
package com.solroro.thepalacemuseumdaily.business.topic;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.evlalor.common.manager.ActivityManager;
import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.business.topic.adapter.TopicAdapter;
import com.solroro.thepalacemuseumdaily.common.api.Api;
import com.solroro.thepalacemuseumdaily.common.constant.GlobalKt;
import com.solroro.thepalacemuseumdaily.common.interfaces.OnItemClickListener;
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.common.utils.SensorsManagerKt;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.common.widget.CustomFooterView;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.common.widget.refreshheader.IAnimDrawable;
import com.solroro.thepalacemuseumdaily.common.widget.refreshheader.MouseAnimDrawable;
import com.solroro.thepalacemuseumdaily.common.widget.refreshheader.PullRefreshHeaderView;
import com.solroro.thepalacemuseumdaily.model.bean.ExhibitionSimple;
import com.solroro.thepalacemuseumdaily.model.response.ExhibitionListResponse;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * Acts as its own refresh, load-more and item-click listener, so every callback reads and writes
 * this activity's fields directly.
 */
public class TopicAction extends BaseUmengAction implements OnRefreshListener, OnLoadMoreListener, OnItemClickListener<ExhibitionSimple> {

    private RelativeLayout mTopBar;
    /**
     * Owns the refresh header and load-more footer. SpacingDecoration also reads it for the row
     * count.
     */
    private IRecyclerView mIRecyclerView;
    /**
     * Built in initView with the title typeface, and given mTopicData after each successful
     * response.
     */
    private TopicAdapter mTopicAdapter;

    /**
     * Holds all topics loaded so far, in page order, and row positions in onItemClick index into
     * it. It is cleared only when a first-page answer arrives, so old rows stay visible while a
     * refresh is in flight.
     */
    private ArrayList<ExhibitionSimple> mTopicData;

    /**
     * Holds 26 frames, gong_00000 to gong_00025. mGongLoopAnimResources picks up at gong_00026, so
     * the two arrays split one numbered run without overlap.
     */
    private int[] mGongPullResources = new int[]{
            R.raw.gong_00000, R.raw.gong_00001, R.raw.gong_00002, R.raw.gong_00003, R.raw.gong_00004, R.raw.gong_00005,
            R.raw.gong_00006, R.raw.gong_00007, R.raw.gong_00008, R.raw.gong_00009, R.raw.gong_00010, R.raw.gong_00011,
            R.raw.gong_00012, R.raw.gong_00013, R.raw.gong_00014, R.raw.gong_00015, R.raw.gong_00016, R.raw.gong_00017,
            R.raw.gong_00018, R.raw.gong_00019, R.raw.gong_00020, R.raw.gong_00021, R.raw.gong_00022, R.raw.gong_00023,
            R.raw.gong_00024, R.raw.gong_00025};

    private int[] mGongStartAnimResources = new int[]{};

    /**
     * Holds 24 frames, gong_00026 to gong_00049.
     */
    private int[] mGongLoopAnimResources = new int[]{
            R.raw.gong_00026, R.raw.gong_00027, R.raw.gong_00028, R.raw.gong_00029, R.raw.gong_00030, R.raw.gong_00031,
            R.raw.gong_00032, R.raw.gong_00033, R.raw.gong_00034, R.raw.gong_00035, R.raw.gong_00036, R.raw.gong_00037,
            R.raw.gong_00038, R.raw.gong_00039, R.raw.gong_00040, R.raw.gong_00041, R.raw.gong_00042, R.raw.gong_00043,
            R.raw.gong_00044, R.raw.gong_00045, R.raw.gong_00046, R.raw.gong_00047, R.raw.gong_00048, R.raw.gong_00049
    };

    /**
     * Holds 50 frames, chicken_00000 to chicken_00049, followed without overlap by
     * mChickenLoopAnimResources.
     */
    private int[] mChickenPullResources = new int[]{
            R.raw.chicken_00000, R.raw.chicken_00001, R.raw.chicken_00002, R.raw.chicken_00003, R.raw.chicken_00004,
            R.raw.chicken_00005, R.raw.chicken_00006, R.raw.chicken_00007, R.raw.chicken_00008, R.raw.chicken_00009,
            R.raw.chicken_00010, R.raw.chicken_00011, R.raw.chicken_00012, R.raw.chicken_00013, R.raw.chicken_00014,
            R.raw.chicken_00015, R.raw.chicken_00016, R.raw.chicken_00017, R.raw.chicken_00018, R.raw.chicken_00019,
            R.raw.chicken_00020, R.raw.chicken_00021, R.raw.chicken_00022, R.raw.chicken_00023, R.raw.chicken_00024,
            R.raw.chicken_00025, R.raw.chicken_00026, R.raw.chicken_00027, R.raw.chicken_00028, R.raw.chicken_00029,
            R.raw.chicken_00030, R.raw.chicken_00031, R.raw.chicken_00032, R.raw.chicken_00033, R.raw.chicken_00034,
            R.raw.chicken_00035, R.raw.chicken_00036, R.raw.chicken_00037, R.raw.chicken_00038, R.raw.chicken_00039,
            R.raw.chicken_00040, R.raw.chicken_00041, R.raw.chicken_00042, R.raw.chicken_00043, R.raw.chicken_00044,
            R.raw.chicken_00045, R.raw.chicken_00046, R.raw.chicken_00047, R.raw.chicken_00048, R.raw.chicken_00049};

    private int[] mChickenStartAnimResources = new int[]{};

    /**
     * Holds 34 frames, chicken_00050 to chicken_00083.
     */
    private int[] mChickenLoopAnimResources = new int[]{
            R.raw.chicken_00050, R.raw.chicken_00051, R.raw.chicken_00052, R.raw.chicken_00053, R.raw.chicken_00054,
            R.raw.chicken_00055, R.raw.chicken_00056, R.raw.chicken_00057, R.raw.chicken_00058, R.raw.chicken_00059,
            R.raw.chicken_00060, R.raw.chicken_00061, R.raw.chicken_00062, R.raw.chicken_00063, R.raw.chicken_00064,
            R.raw.chicken_00065, R.raw.chicken_00066, R.raw.chicken_00067, R.raw.chicken_00068, R.raw.chicken_00069,
            R.raw.chicken_00070, R.raw.chicken_00071, R.raw.chicken_00072, R.raw.chicken_00073, R.raw.chicken_00074,
            R.raw.chicken_00075, R.raw.chicken_00076, R.raw.chicken_00077, R.raw.chicken_00078, R.raw.chicken_00079,
            R.raw.chicken_00080, R.raw.chicken_00081, R.raw.chicken_00082, R.raw.chicken_00083};

    /**
     * Holds 16 drawable frames, dog_00000 to dog_00015. mDogLoopAnimResources repeats exactly the
     * same list.
     */
    private int[] mDogPullResources = new int[]{
            R.drawable.dog_00000, R.drawable.dog_00001, R.drawable.dog_00002, R.drawable.dog_00003, R.drawable.dog_00004,
            R.drawable.dog_00005, R.drawable.dog_00006, R.drawable.dog_00007, R.drawable.dog_00008, R.drawable.dog_00009,
            R.drawable.dog_00010, R.drawable.dog_00011, R.drawable.dog_00012, R.drawable.dog_00013, R.drawable.dog_00014,
            R.drawable.dog_00015};

    private int[] mDogStartAnimResources = new int[]{};

    private int[] mDogLoopAnimResources = new int[]{
            R.drawable.dog_00000, R.drawable.dog_00001, R.drawable.dog_00002, R.drawable.dog_00003, R.drawable.dog_00004,
            R.drawable.dog_00005, R.drawable.dog_00006, R.drawable.dog_00007, R.drawable.dog_00008, R.drawable.dog_00009,
            R.drawable.dog_00010, R.drawable.dog_00011, R.drawable.dog_00012, R.drawable.dog_00013, R.drawable.dog_00014,
            R.drawable.dog_00015};

    /**
     * Holds 26 frames, pig_00000 to pig_00025. The last of these is also the first frame of
     * mPigLoopAnimResources.
     */
    private int[] mPigPullResources = new int[]{
            R.drawable.pig_00000, R.drawable.pig_00001, R.drawable.pig_00002, R.drawable.pig_00003, R.drawable.pig_00004,
            R.drawable.pig_00005, R.drawable.pig_00006, R.drawable.pig_00007, R.drawable.pig_00008, R.drawable.pig_00009,
            R.drawable.pig_00010, R.drawable.pig_00011, R.drawable.pig_00012, R.drawable.pig_00013, R.drawable.pig_00014,
            R.drawable.pig_00015, R.drawable.pig_00016, R.drawable.pig_00017, R.drawable.pig_00018, R.drawable.pig_00019,
            R.drawable.pig_00020, R.drawable.pig_00021, R.drawable.pig_00022, R.drawable.pig_00023, R.drawable.pig_00024,
            R.drawable.pig_00025};

    private int[] mPigStartAnimResources = new int[]{};

    /**
     * Holds 36 frames: pig_00025 up to pig_00035, then back to pig_00000 through pig_00024. The
     * cycle therefore starts where the pull run ends and wraps round to that same frame.
     */
    private int[] mPigLoopAnimResources = new int[]{
            R.drawable.pig_00025, R.drawable.pig_00026, R.drawable.pig_00027, R.drawable.pig_00028, R.drawable.pig_00029,
            R.drawable.pig_00030, R.drawable.pig_00031, R.drawable.pig_00032, R.drawable.pig_00033, R.drawable.pig_00034,
            R.drawable.pig_00035, R.drawable.pig_00000, R.drawable.pig_00001, R.drawable.pig_00002, R.drawable.pig_00003,
            R.drawable.pig_00004, R.drawable.pig_00005, R.drawable.pig_00006, R.drawable.pig_00007, R.drawable.pig_00008,
            R.drawable.pig_00009, R.drawable.pig_00010, R.drawable.pig_00011, R.drawable.pig_00012, R.drawable.pig_00013,
            R.drawable.pig_00014, R.drawable.pig_00015, R.drawable.pig_00016, R.drawable.pig_00017, R.drawable.pig_00018,
            R.drawable.pig_00019, R.drawable.pig_00020, R.drawable.pig_00021, R.drawable.pig_00022, R.drawable.pig_00023,
            R.drawable.pig_00024};

    /**
     * The mouse, cattle and tiger sets have empty pull and start arrays and keep all their frames
     * in the loop array.
     */
    private int[] mMousePullResources = new int[]{};
    private int[] mMouseStartAnimResources = new int[]{};

    /**
     * Holds 141 frames, mouse_00000 to mouse_00140.
     */
    private int[] mMouseLoopAnimResources = new int[]{
            R.drawable.mouse_00000, R.drawable.mouse_00001, R.drawable.mouse_00002, R.drawable.mouse_00003,
            R.drawable.mouse_00004, R.drawable.mouse_00005, R.drawable.mouse_00006, R.drawable.mouse_00007,
            R.drawable.mouse_00008, R.drawable.mouse_00009, R.drawable.mouse_00010, R.drawable.mouse_00011,
            R.drawable.mouse_00012, R.drawable.mouse_00013, R.drawable.mouse_00014, R.drawable.mouse_00015,
            R.drawable.mouse_00016, R.drawable.mouse_00017, R.drawable.mouse_00018, R.drawable.mouse_00019,
            R.drawable.mouse_00020, R.drawable.mouse_00021, R.drawable.mouse_00022, R.drawable.mouse_00023,
            R.drawable.mouse_00024, R.drawable.mouse_00025, R.drawable.mouse_00026, R.drawable.mouse_00027,
            R.drawable.mouse_00028, R.drawable.mouse_00029, R.drawable.mouse_00030, R.drawable.mouse_00031,
            R.drawable.mouse_00032, R.drawable.mouse_00033, R.drawable.mouse_00034, R.drawable.mouse_00035,
            R.drawable.mouse_00036, R.drawable.mouse_00037, R.drawable.mouse_00038, R.drawable.mouse_00039,
            R.drawable.mouse_00040, R.drawable.mouse_00041, R.drawable.mouse_00042, R.drawable.mouse_00043,
            R.drawable.mouse_00044, R.drawable.mouse_00045, R.drawable.mouse_00046, R.drawable.mouse_00047,
            R.drawable.mouse_00048, R.drawable.mouse_00049, R.drawable.mouse_00050, R.drawable.mouse_00051,
            R.drawable.mouse_00052, R.drawable.mouse_00053, R.drawable.mouse_00054, R.drawable.mouse_00055,
            R.drawable.mouse_00056, R.drawable.mouse_00057, R.drawable.mouse_00058, R.drawable.mouse_00059,
            R.drawable.mouse_00060, R.drawable.mouse_00061, R.drawable.mouse_00062, R.drawable.mouse_00063,
            R.drawable.mouse_00064, R.drawable.mouse_00065, R.drawable.mouse_00066, R.drawable.mouse_00067,
            R.drawable.mouse_00068, R.drawable.mouse_00069, R.drawable.mouse_00070, R.drawable.mouse_00071,
            R.drawable.mouse_00072, R.drawable.mouse_00073, R.drawable.mouse_00074, R.drawable.mouse_00075,
            R.drawable.mouse_00076, R.drawable.mouse_00077, R.drawable.mouse_00078, R.drawable.mouse_00079,
            R.drawable.mouse_00080, R.drawable.mouse_00081, R.drawable.mouse_00082, R.drawable.mouse_00083,
            R.drawable.mouse_00084, R.drawable.mouse_00085, R.drawable.mouse_00086, R.drawable.mouse_00087,
            R.drawable.mouse_00088, R.drawable.mouse_00089, R.drawable.mouse_00090, R.drawable.mouse_00091,
            R.drawable.mouse_00092, R.drawable.mouse_00093, R.drawable.mouse_00094, R.drawable.mouse_00095,
            R.drawable.mouse_00096, R.drawable.mouse_00097, R.drawable.mouse_00098, R.drawable.mouse_00099,
            R.drawable.mouse_00100, R.drawable.mouse_00101, R.drawable.mouse_00102, R.drawable.mouse_00103,
            R.drawable.mouse_00104, R.drawable.mouse_00105, R.drawable.mouse_00106, R.drawable.mouse_00107,
            R.drawable.mouse_00108, R.drawable.mouse_00109, R.drawable.mouse_00110, R.drawable.mouse_00111,
            R.drawable.mouse_00112, R.drawable.mouse_00113, R.drawable.mouse_00114, R.drawable.mouse_00115,
            R.drawable.mouse_00116, R.drawable.mouse_00117, R.drawable.mouse_00118, R.drawable.mouse_00119,
            R.drawable.mouse_00120, R.drawable.mouse_00121, R.drawable.mouse_00122, R.drawable.mouse_00123,
            R.drawable.mouse_00124, R.drawable.mouse_00125, R.drawable.mouse_00126, R.drawable.mouse_00127,
            R.drawable.mouse_00128, R.drawable.mouse_00129, R.drawable.mouse_00130, R.drawable.mouse_00131,
            R.drawable.mouse_00132, R.drawable.mouse_00133, R.drawable.mouse_00134, R.drawable.mouse_00135,
            R.drawable.mouse_00136, R.drawable.mouse_00137, R.drawable.mouse_00138, R.drawable.mouse_00139,
            R.drawable.mouse_00140};

    private int[] mCattlePullResources = new int[]{};
    private int[] mCattleStartAnimResources = new int[]{};

    /**
     * Holds 138 frames, niu_00000 to niu_00137.
     */
    private int[] mCattleLoopAnimResources = new int[]{
            R.drawable.niu_00000, R.drawable.niu_00001, R.drawable.niu_00002, R.drawable.niu_00003, R.drawable.niu_00004,
            R.drawable.niu_00005, R.drawable.niu_00006, R.drawable.niu_00007, R.drawable.niu_00008, R.drawable.niu_00009,
            R.drawable.niu_00010, R.drawable.niu_00011, R.drawable.niu_00012, R.drawable.niu_00013, R.drawable.niu_00014,
            R.drawable.niu_00015, R.drawable.niu_00016, R.drawable.niu_00017, R.drawable.niu_00018, R.drawable.niu_00019,
            R.drawable.niu_00020, R.drawable.niu_00021, R.drawable.niu_00022, R.drawable.niu_00023, R.drawable.niu_00024,
            R.drawable.niu_00025, R.drawable.niu_00026, R.drawable.niu_00027, R.drawable.niu_00028, R.drawable.niu_00029,
            R.drawable.niu_00030, R.drawable.niu_00031, R.drawable.niu_00032, R.drawable.niu_00033, R.drawable.niu_00034,
            R.drawable.niu_00035, R.drawable.niu_00036, R.drawable.niu_00037, R.drawable.niu_00038, R.drawable.niu_00039,
            R.drawable.niu_00040, R.drawable.niu_00041, R.drawable.niu_00042, R.drawable.niu_00043, R.drawable.niu_00044,
            R.drawable.niu_00045, R.drawable.niu_00046, R.drawable.niu_00047, R.drawable.niu_00048, R.drawable.niu_00049,
            R.drawable.niu_00050, R.drawable.niu_00051, R.drawable.niu_00052, R.drawable.niu_00053, R.drawable.niu_00054,
            R.drawable.niu_00055, R.drawable.niu_00056, R.drawable.niu_00057, R.drawable.niu_00058, R.drawable.niu_00059,
            R.drawable.niu_00060, R.drawable.niu_00061, R.drawable.niu_00062, R.drawable.niu_00063, R.drawable.niu_00064,
            R.drawable.niu_00065, R.drawable.niu_00066, R.drawable.niu_00067, R.drawable.niu_00068, R.drawable.niu_00069,
            R.drawable.niu_00070, R.drawable.niu_00071, R.drawable.niu_00072, R.drawable.niu_00073, R.drawable.niu_00074,
            R.drawable.niu_00075, R.drawable.niu_00076, R.drawable.niu_00077, R.drawable.niu_00078, R.drawable.niu_00079,
            R.drawable.niu_00080, R.drawable.niu_00081, R.drawable.niu_00082, R.drawable.niu_00083, R.drawable.niu_00084,
            R.drawable.niu_00085, R.drawable.niu_00086, R.drawable.niu_00087, R.drawable.niu_00088, R.drawable.niu_00089,
            R.drawable.niu_00090, R.drawable.niu_00091, R.drawable.niu_00092, R.drawable.niu_00093, R.drawable.niu_00094,
            R.drawable.niu_00095, R.drawable.niu_00096, R.drawable.niu_00097, R.drawable.niu_00098, R.drawable.niu_00099,
            R.drawable.niu_00100, R.drawable.niu_00101, R.drawable.niu_00102, R.drawable.niu_00103, R.drawable.niu_00104,
            R.drawable.niu_00105, R.drawable.niu_00106, R.drawable.niu_00107, R.drawable.niu_00108, R.drawable.niu_00109,
            R.drawable.niu_00110, R.drawable.niu_00111, R.drawable.niu_00112, R.drawable.niu_00113, R.drawable.niu_00114,
            R.drawable.niu_00115, R.drawable.niu_00116, R.drawable.niu_00117, R.drawable.niu_00118, R.drawable.niu_00119,
            R.drawable.niu_00120, R.drawable.niu_00121, R.drawable.niu_00122, R.drawable.niu_00123, R.drawable.niu_00124,
            R.drawable.niu_00125, R.drawable.niu_00126, R.drawable.niu_00127, R.drawable.niu_00128, R.drawable.niu_00129,
            R.drawable.niu_00130, R.drawable.niu_00131, R.drawable.niu_00132, R.drawable.niu_00133, R.drawable.niu_00134,
            R.drawable.niu_00135, R.drawable.niu_00136, R.drawable.niu_00137};

    private int[] mTigerPullResources = new int[]{};
    private int[] mTigerStartAnimResources = new int[]{};

    /**
     * Holds 126 frames, tiger_0000 to tiger_0125. These names use four digits where the other sets
     * use five.
     */
    private int[] mTigerLoopAnimResources = new int[]{
            R.drawable.tiger_0000, R.drawable.tiger_0001, R.drawable.tiger_0002, R.drawable.tiger_0003, R.drawable.tiger_0004,
            R.drawable.tiger_0005, R.drawable.tiger_0006, R.drawable.tiger_0007, R.drawable.tiger_0008, R.drawable.tiger_0009,
            R.drawable.tiger_0010, R.drawable.tiger_0011, R.drawable.tiger_0012, R.drawable.tiger_0013, R.drawable.tiger_0014,
            R.drawable.tiger_0015, R.drawable.tiger_0016, R.drawable.tiger_0017, R.drawable.tiger_0018, R.drawable.tiger_0019,
            R.drawable.tiger_0020, R.drawable.tiger_0021, R.drawable.tiger_0022, R.drawable.tiger_0023, R.drawable.tiger_0024,
            R.drawable.tiger_0025, R.drawable.tiger_0026, R.drawable.tiger_0027, R.drawable.tiger_0028, R.drawable.tiger_0029,
            R.drawable.tiger_0030, R.drawable.tiger_0031, R.drawable.tiger_0032, R.drawable.tiger_0033, R.drawable.tiger_0034,
            R.drawable.tiger_0035, R.drawable.tiger_0036, R.drawable.tiger_0037, R.drawable.tiger_0038, R.drawable.tiger_0039,
            R.drawable.tiger_0040, R.drawable.tiger_0041, R.drawable.tiger_0042, R.drawable.tiger_0043, R.drawable.tiger_0044,
            R.drawable.tiger_0045, R.drawable.tiger_0046, R.drawable.tiger_0047, R.drawable.tiger_0048, R.drawable.tiger_0049,
            R.drawable.tiger_0050, R.drawable.tiger_0051, R.drawable.tiger_0052, R.drawable.tiger_0053, R.drawable.tiger_0054,
            R.drawable.tiger_0055, R.drawable.tiger_0056, R.drawable.tiger_0057, R.drawable.tiger_0058, R.drawable.tiger_0059,
            R.drawable.tiger_0060, R.drawable.tiger_0061, R.drawable.tiger_0062, R.drawable.tiger_0063, R.drawable.tiger_0064,
            R.drawable.tiger_0065, R.drawable.tiger_0066, R.drawable.tiger_0067, R.drawable.tiger_0068, R.drawable.tiger_0069,
            R.drawable.tiger_0070, R.drawable.tiger_0071, R.drawable.tiger_0072, R.drawable.tiger_0073, R.drawable.tiger_0074,
            R.drawable.tiger_0075, R.drawable.tiger_0076, R.drawable.tiger_0077, R.drawable.tiger_0078, R.drawable.tiger_0079,
            R.drawable.tiger_0080, R.drawable.tiger_0081, R.drawable.tiger_0082, R.drawable.tiger_0083, R.drawable.tiger_0084,
            R.drawable.tiger_0085, R.drawable.tiger_0086, R.drawable.tiger_0087, R.drawable.tiger_0088, R.drawable.tiger_0089,
            R.drawable.tiger_0090, R.drawable.tiger_0091, R.drawable.tiger_0092, R.drawable.tiger_0093, R.drawable.tiger_0094,
            R.drawable.tiger_0095, R.drawable.tiger_0096, R.drawable.tiger_0097, R.drawable.tiger_0098, R.drawable.tiger_0099,
            R.drawable.tiger_0100, R.drawable.tiger_0101, R.drawable.tiger_0102, R.drawable.tiger_0103, R.drawable.tiger_0104,
            R.drawable.tiger_0105, R.drawable.tiger_0106, R.drawable.tiger_0107, R.drawable.tiger_0108, R.drawable.tiger_0109,
            R.drawable.tiger_0110, R.drawable.tiger_0111, R.drawable.tiger_0112, R.drawable.tiger_0113, R.drawable.tiger_0114,
            R.drawable.tiger_0115, R.drawable.tiger_0116, R.drawable.tiger_0117, R.drawable.tiger_0118, R.drawable.tiger_0119,
            R.drawable.tiger_0120, R.drawable.tiger_0121, R.drawable.tiger_0122, R.drawable.tiger_0123, R.drawable.tiger_0124,
            R.drawable.tiger_0125};

    /**
     * Set by onNotchCreate and read once in onCreate after initView. If the hook has not run by
     * then, onCreate leaves the notch spacer untouched.
     */
    private boolean isNotchCreate = false;

    /**
     * The layout is set first so that the findViewById calls in initView find their views. The
     * list and views come next, and the notch spacer last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_topic);
        // Created before initView, because the delayed refresh scheduled there ends in loadData
        // writing into this list.
        mTopicData = new ArrayList<>();
        initView();
        // Takes effect only if onNotchCreate ran before this point. A call after onCreate sets the
        // flag, but nothing reads it again.
        if (isNotchCreate) {
            ImageView notchView = findViewById(R.id.imNotch);
            notchView.setVisibility(View.VISIBLE);
            // The cast needs imNotch to sit inside a RelativeLayout. Its height becomes the status
            // bar height, so the spacer takes up exactly that much room.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) notchView.getLayoutParams();
            layoutParams.height = App.Companion.getStatusBarHeight();
            notchView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only records the notch case; the spacer itself is sized in onCreate.
     */
    @Override
    public void onNotchCreate(Activity activity) {
        super.onNotchCreate(activity);
        isNotchCreate = true;
    }

    /**
     * Wires the close button, the title font, the list with its listeners and adapter, and the
     * animated refresh header, then schedules the first refresh.
     */
    private void initView() {
        // Closing goes through the overridden finish, so the slide-out animation applies here too.
        // The click is reported to Sensors after finish is called.
        findViewById(R.id.layout_topic_close_iv).setOnClickListener(v -> {
            App.Companion.playSound(App.mBackSound);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // One typeface is shared by the title and, through the adapter's constructor, by the rows.
        Typeface tf = TypefaceUtil.TYPEFACE_HYXinRenWenSongW;
        ((TextView) findViewById(R.id.layout_topic_title_tv)).setTypeface(tf);
        mIRecyclerView = findViewById(R.id.layout_topic_irecyclerView);
        mIRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds bottom spacing between topic rows; SpacingDecoration decides which positions are
        // skipped.
        mIRecyclerView.addItemDecoration(new SpacingDecoration());
        mTopicAdapter = new TopicAdapter(tf);
        mIRecyclerView.setOnRefreshListener(this);
        // Load-more stays enabled even after the last page. onLoadMore itself stops further
        // requests once current is 0.
        mIRecyclerView.setLoadMoreEnabled(true);
        mIRecyclerView.setOnLoadMoreListener(this);
        mTopicAdapter.setOnItemClickListener(this);
        mIRecyclerView.setIAdapter(mTopicAdapter);

        // The refresh header row is 100 dp tall, and the same value is used as the drag distance.
        PullRefreshHeaderView headerItem = new PullRefreshHeaderView(this);
        PullRefreshHeaderView loadMoreHeader = new PullRefreshHeaderView(this);

        // Converts 100 dp to pixels, e.g. 300 px at a density of 3.0. The result serves both as
        // the header row height and as the drag distance given to the drawable.
        int height = DisplayUtil.dip2px(this, 100.0F);
        // The pull and start frame lists are empty, so the drawable has only the loop frames taken
        // from GlobalKt.getLOADING_IMAGE_ID().
        int[] mPullRes = new int[0];
        int[] mStartRes = new int[0];

        headerItem.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
        loadMoreHeader.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));

        // The drawable is sized 80 dp tall inside the 100 dp header, and its drag distance equals
        // the header height set above.
        IAnimDrawable animDrawable = new MouseAnimDrawable(this, headerItem);
        ((MouseAnimDrawable) animDrawable).setHeight(DisplayUtil.dip2px(this, 80.0F));
        ((MouseAnimDrawable) animDrawable).setTotalDragDistance(height);
        animDrawable.setDuration(20);
        animDrawable.setPullResources(mPullRes);
        animDrawable.setStartAnimResources(mStartRes);
        animDrawable.setLoopAnimResources(GlobalKt.getLOADING_IMAGE_ID());
        headerItem.setAnimDrawable(animDrawable);
        // The same drawable instance is given to both header views, so they share its state.
        loadMoreHeader.setAnimDrawable(animDrawable);
        mIRecyclerView.setRefreshHeaderView(headerItem);

        // Nothing else in onCreate loads data, so this delayed setRefreshing(true) is what starts
        // the first page. The 500 ms post runs it after onCreate has returned and the refresh
        // header is installed.
        mIRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIRecyclerView.setRefreshing(true);
            }
        }, 500L);
    }

    /**
     * Restarts paging from page 1. The first-page answer then clears mTopicData before adding
     * rows, so a refresh replaces the list instead of appending to it.
     */
    @Override
    public void onRefresh() {
        current = 1;
        loadData();
    }

    /**
     * Requests page current and, on the latest answer only, updates paging and the list. current
     * is read again when the answer arrives. That is sound because the only path that changes
     * current between request and answer, onRefresh, also sends a newer request.
     */
    private void loadData() {
        RequestParams params = Api.EXHIBITION.buildParams();
        params.addBodyParameter("m", "get_exhibition_list");
        // The page number goes as a string body field, e.g. "2" when current is 2.
        params.addBodyParameter("current", "" + current);
        // Each call raises the sequence number, so any earlier request still in flight becomes
        // stale. mLoading blocks onLoadMore until this request answers.
        final int seq = ++mRequestSeq;
        mLoading = true;
        // seq is captured as final so the callback can compare it with the field later. A null
        // response is treated as a network failure.
        Api.EXHIBITION.send(params, ExhibitionListResponse.class, response -> {
            // A response to a request that a newer one has replaced is dropped.
            if (seq != mRequestSeq) {
                return;
            }
            // Cleared only for the latest request. A dropped stale answer leaves the flag set for
            // the newer request to clear.
            mLoading = false;
            // Stops the refresh spinner before the response is checked, so it never stays spinning
            // after a failed request.
            mIRecyclerView.setRefreshing(false);
            // On a failed request the list and current are left as they were, so the next refresh
            // or load-more asks for the same page again.
            if (response == null) {
                MSToast.getInstance().show(getString(R.string.network_exception));
                return;
            }
            // Page 1 starts a fresh list; later pages are appended.
            if (current == 1) {
                mTopicData.clear();
            }
            // A full page of 10 means more may follow, and anything shorter ends paging. Example:
            // page 1 returns 10 items, so current becomes 2; page 2 returns 4, so current becomes
            // 0 and onLoadMore stops. If the final page has exactly 10 items, one more request is
            // sent, and its shorter answer ends paging.
            if (response.size() == 10) {
                current++;
            } else {
                current = 0;
            }
            mTopicData.addAll(response);
            // The whole accumulated list is handed over each time, not just the new page.
            mTopicAdapter.setList(mTopicData);
        });
    }

    /**
     * Looks the item up in mTopicData by position rather than using data, so position must index
     * the list last passed to the adapter. That same item is then logged, passed on and tracked.
     */
    @Override
    public void onItemClick(int position, ExhibitionSimple data, View v) {
        // Umeng event carrying the topic's id and list title.
        Map<String,String> map = new HashMap<>();
        map.put("Um_Key_SpecialID", mTopicData.get(position).id);
        map.put("Um_Key_SpecialName", mTopicData.get(position).list_title);
        MobclickAgent.onEvent(this, "Um_Event_SpecialClick", map);
        App.Companion.playSound(App.mClickSound);
        Bundle bundle = new Bundle();
        // The item goes to TopicDetailAction under the key "topic". putSerializable requires
        // ExhibitionSimple to implement Serializable.
        bundle.putSerializable("topic",mTopicData.get(position));
        ActivityManager.start(this, TopicDetailAction.class, bundle);
        // Called right after starting the detail screen, so that the slide-up transition replaces
        // the default one for this switch.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
        SensorsManagerKt.track4(mTopicData.get(position).id,mTopicData.get(position).list_title);
    }

    /**
     * Every exit, including the close button, slides this screen out to the bottom.
     * overridePendingTransition has to follow super.finish for it to apply to this exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    /**
     * Next page to request. It is 1 after a refresh and goes up by one for each full page. It
     * becomes 0 once a short page arrives, which makes onLoadMore a no-op until the next refresh.
     */
    private int current = 1;

    /** Number of the latest request sent. Responses to older requests are ignored. */
    private int mRequestSeq = 0;

    /** True while the latest request has not answered yet. */
    private boolean mLoading = false;

    @Override
    public void onLoadMore(View loadMoreView) {
        // Returns early when paging has ended or a request is pending. The refresh path has no
        // such guard and always sends a new request.
        if (current == 0 || mLoading) {
            //没有更多数据，不加载
            return;
        }
        // A new footer view is installed on each load-more call, before the request is sent.
        mIRecyclerView.setLoadMoreFooterView(new CustomFooterView(this));
        loadData();
    }

    /**
     * An inner, non-static class, so that it can reach mIRecyclerView for the item count.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The base call zeroes outRect, so rows that return early get no extra space.
            super.getItemOffsets(outRect, view, parent, state);
            int viewLayoutPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            // Skips position 0 and the last two positions. Example: with an item count of 14,
            // positions 1 to 11 get spacing, and 0, 12 and 13 do not.
            if (viewLayoutPosition < 1 || viewLayoutPosition >= mIRecyclerView.getAdapter().getItemCount() - 2) {
                return;
            }
            // 15 multiplied by AppInfo.SCREEN_DENSITY, with the cast dropping the fraction, e.g.
            // 41 px when the value is 2.75.
            outRect.bottom = (int) (15 * AppInfo.SCREEN_DENSITY);
        }
    }
}
