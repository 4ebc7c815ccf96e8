/*
 * Opens the detail page for one exhibition topic passed in the Intent: a three-column image grid
 * below a header bound to that topic. onCreate reads the "topic" extra, builds the header and
 * grid, and then requests the exhibition's images. It picks one of two endpoints by a build
 * constant and hands the result to the adapter. Resume, pause and destroy are forwarded so the
 * adapter can pause, resume and stop its downloads. Closing slides the page out toward the bottom.
 */
package com.solroro.thepalacemuseumdaily.business.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.Constant;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.business.topic.adapter.TopicDetailImageAdapter;
import com.solroro.thepalacemuseumdaily.business.topic.view.TopicDetailHeaderView;
import com.solroro.thepalacemuseumdaily.common.api.Api;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.model.bean.ExhibitionSimple;
import com.solroro.thepalacemuseumdaily.model.bean.MainData;
import com.solroro.thepalacemuseumdaily.model.response.MainDataResponse;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

public class TopicDetailAction extends BaseUmengAction {

    private ExhibitionSimple mExhibitionSimple;

    private IRecyclerView mIRecyclerView;
    private TopicDetailImageAdapter mAdapter;
    private TopicDetailHeaderView mHeaderView;

    private ArrayList<MainData> mData;
    private float FIRST_CHILD_TOP = -50 * AppInfo.SCREEN_DENSITY;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.layout_topic_detail);

        Intent intent = getIntent();
        // The "topic" extra must be present, because initView binds it into the header and
        // loadData reads its id; so this read has to come before both.
        mExhibitionSimple = (ExhibitionSimple) intent.getSerializableExtra("topic");

        initView();

        loadData();

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onNotchCreate(Activity activity) {
        super.onNotchCreate(activity);
        ImageView imNotch = (ImageView) findViewById(R.id.imNotch);
        if (imNotch != null) {
            imNotch.setVisibility(View.VISIBLE);
            // The cast needs imNotch's parent to be a RelativeLayout; its height is set to the
            // status bar height.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imNotch.getLayoutParams();
            params.height = App.Companion.getStatusBarHeight();
            imNotch.setLayoutParams(params);
        }
    }

    private void initView() {

        this.findViewById(R.id.layout_topic_detail_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.playSound(App.mBackSound);
                TopicDetailAction.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.layout_topic_detail_title_tv);
        tv_title.setTypeface(TypefaceUtil.TYPEFACE_HYXinRenWenSongW);

        mHeaderView = new TopicDetailHeaderView(this);
        mHeaderView.bindData(mExhibitionSimple);

        mAdapter = new TopicDetailImageAdapter(this);

        // 三列网格，头部视图占满整行
        mIRecyclerView = (IRecyclerView) findViewById(R.id.layout_topic_detail_grid);
        mIRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mIRecyclerView.addItemDecoration(new TopicDetailSpaceItemDecoration());
        // IRecyclerView wraps this header into its adapter with a full-span type, so
        // TopicDetailSpaceItemDecoration gives it zero offsets.
        mIRecyclerView.addHeaderView(mHeaderView);

        mIRecyclerView.setIAdapter(mAdapter);

    }

    private void loadData() {

        RequestParams params;
        Api api;
        // When INFINITE equals "yingyongbao", the EXHIBITIONUNLIMIT endpoint is queried; any other
        // value uses EXHIBITION. The body parameters are the same either way.
        if ("yingyongbao".equals(Constant.INSTANCE.getINFINITE())) {
            params = Api.EXHIBITIONUNLIMIT.buildParams();
            api=Api.EXHIBITIONUNLIMIT;
        } else {
            params = Api.EXHIBITION.buildParams();
            api=Api.EXHIBITION;
        }
        params.addBodyParameter("m", "get_exhibition_detail");
        params.addBodyParameter("id", mExhibitionSimple.id);
        api.send(params, MainDataResponse.class, (MainDataResponse result) -> {
            // On a null result the network-error toast appears and the grid keeps whatever list it
            // had.
            if (result == null) {
                MSToast.getInstance().show(getString(R.string.network_exception));
                return;
            }
            // MainDataResponse is assignable to ArrayList<MainData>, so the response itself
            // becomes the adapter's list.
            mData = result;
            mAdapter.setList(mData);
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdapter.onPause();
    }

    @Override
    public void onDestroy() {
        // Downloads are stopped before the superclass tears down the activity.
        mAdapter.stopDownload();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();

        // Applied right after super.finish: no animation for the screen underneath, and this page
        // slides out to the bottom.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
}
