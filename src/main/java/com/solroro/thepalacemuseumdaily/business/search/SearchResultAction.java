/*
 * Runs one search per screen, chosen from the launching Intent: a "searchKeywords" string takes
 * precedence, then a "searchTagId" with its display name, and with neither the screen closes.
 * Either request shows the loading image and hides it when the reply arrives. A non-empty reply
 * fills SearchResultAdapter, an empty one inflates the empty-state stub, and a null one is only
 * reported as a network error. Each outcome goes to SensorsManagerKt.track5, and only successful
 * keyword searches add their keywords to SearchHistoryManager.
 */
package com.solroro.thepalacemuseumdaily.business.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.common.api.Api;
import com.solroro.thepalacemuseumdaily.common.constant.GlobalKt;
import com.solroro.thepalacemuseumdaily.common.utils.SensorsManagerKt;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.model.response.MainDataResponse;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class SearchResultAction extends BaseUmengAction {

    private ImageView ivLoading;
    private TextView mTitle;
    private SearchResultAdapter mAdapter;

    private ViewStub mResultEmpty;

    private RecyclerView mRecyclerView;

    /**
     * The distinct space-separated parts of the keyword string, in reverse order of first
     * appearance; null for tag searches.
     */
    private List<String> mKeywords;

    private View mProgressBar;
    private String mKeywordStr;

    /**
     * Views are built before the base class's onCreate; the Intent is read after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_search_result);
        initView();
        super.onCreate(savedInstanceState);
        mKeywordStr = getIntent().getStringExtra("searchKeywords");
        if (!TextUtils.isEmpty(mKeywordStr)) {
            // Example: "a b a" splits into a, b, a; inserting each new part at index 0 gives [b,
            // a], and the repeated a is skipped. Repeated spaces produce empty parts, which stay
            // in this list but are dropped by SearchHistoryManager. The server receives the
            // original string, not this list.
            String[] split = mKeywordStr.split(" ");
            if (split != null && split.length > 0) {
                mKeywords = new ArrayList<String>();
                for (String s : split) {
                    if (!mKeywords.contains(s)) {
                        mKeywords.add(0, s);
                    }
                }
            }
            searchByKeywords();
            return;
        }

        String tagName, tagId;
        tagId = getIntent().getStringExtra("searchTagId");
        if (!TextUtils.isEmpty(tagId)) {
            tagName = getIntent().getStringExtra("searchTagKeywords");
            searchByTag(tagId, tagName);
            return;
        }
        // Reached only when neither extra is present, so a launch without them just closes.
        finish();
    }

    private void initView() {
        findViewById(R.id.layout_search_result_back_iv).setOnClickListener(v -> {
            App.Companion.playSound(App.mBackSound);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        mProgressBar = findViewById(R.id.layout_search_result_circle);
        ivLoading=(ImageView) findViewById(R.id.iv);
        // Starts the loading animation on the image; each search then toggles its visibility.
        GlobalKt.loadingAnim(ivLoading);
        // Stays uninflated unless a search comes back empty.
        mResultEmpty = (ViewStub) findViewById(R.id.layout_search_result_empty);
        mTitle = (TextView) findViewById(R.id.layout_search_result_title_tv);
        mTitle.setTypeface(TypefaceUtil.TYPEFACE_FZ);
        mRecyclerView = (RecyclerView) findViewById(R.id.layout_search_result_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SearchResultAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onNotchCreate(Activity rootActivity) {
        super.onNotchCreate(rootActivity);
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.layout_search_result_top);
        RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        marginLayoutParams.topMargin = App.Companion.getStatusBarHeight();
        topBar.setLayoutParams(marginLayoutParams);
    }

    @Override
    public void onBackPressed() {
        App.Companion.playSound(App.mBackSound);
        finish();
    }

    @Override
    public void onDestroy() {
        // The download that is still running stops when this screen is destroyed.
        mAdapter.stopDownload();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    private void searchByKeywords() {
        ivLoading.setVisibility(View.VISIBLE);
        RequestParams params = Api.SEARCH.buildParams();
        params.addBodyParameter("m", "get_contents_of_keywords");
        params.addBodyParameter("keywords", mKeywordStr);
        Api.SEARCH.send(params, MainDataResponse.class, new Api.ResultCallback<MainDataResponse>() {
            @Override
            public void onResult(MainDataResponse resp) {
                ivLoading.setVisibility(View.GONE);
                if (resp != null && !resp.isEmpty()) {
                    SensorsManagerKt.track5(0, true, "", mKeywordStr);
                    mAdapter.setSearchResults(mKeywords, resp);
                    // Keywords enter history only after a non-empty reply. Looping over [b, a]
                    // from the example above leaves a at the front, followed by b.
                    if (mKeywords != null) {
                        for (String keywords : mKeywords) {
                            SearchHistoryManager.get().appendSearchKeywords(keywords);
                        }
                    }
                } else if (resp == null) {
                    SensorsManagerKt.track5(0, false, "网络异常", mKeywordStr);
                } else {
                    SensorsManagerKt.track5(0, true, "无匹配结果", mKeywordStr);
                    showResultEmpty();
                }
            }
        });
    }

    private void searchByTag(String tagId, String tagName) {
        ivLoading.setVisibility(View.VISIBLE);
        RequestParams params = Api.SEARCH.buildParams();
        params.addBodyParameter("m", "get_contents_of_tag");
        params.addBodyParameter("tag", tagId);
        Api.SEARCH.send(params, MainDataResponse.class, new Api.ResultCallback<MainDataResponse>() {
            @Override
            public void onResult(MainDataResponse resp) {
                ivLoading.setVisibility(View.GONE);
                if (resp != null && !resp.isEmpty()) {
                    SensorsManagerKt.track5(0, true, "", tagName);
                    // mKeywords is always null on this path, since the tag branch runs only when
                    // no keyword string was given.
                    mAdapter.setSearchResults(mKeywords, resp);
                } else if (resp == null) {
                    SensorsManagerKt.track5(0, false, "网络异常", tagName);
                } else {
                    SensorsManagerKt.track5(0, true, "无匹配结果", tagName);
                    showResultEmpty();
                }
            }
        });
    }

    /**
     * A ViewStub can be inflated only once; each screen runs one search, so this is reached at
     * most once.
     */
    private void showResultEmpty() {
        mResultEmpty.inflate();
    }
}
