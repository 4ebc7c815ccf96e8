/*
 * Opens the same topic detail grid from a link Uri instead of an Intent extra, and loads the
 * header data over the network too. onCreate reads the exhibitionId and data query parameters,
 * builds the header and grid, and then chains two requests. The first fetches the topic title for
 * the date. The second, sent only from inside the first callback, fetches the exhibition's image
 * list by id. The title is bound to the header and the images go to the adapter. Lifecycle calls
 * are forwarded to the adapter, and closing slides the page out toward the bottom.
 */
package com.solroro.thepalacemuseumdaily.business.topic;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.business.topic.adapter.TopicDetailImageAdapter;
import com.solroro.thepalacemuseumdaily.business.topic.view.TopicDetailHeaderView;
import com.solroro.thepalacemuseumdaily.common.api.Api;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.model.bean.MainData;
import com.solroro.thepalacemuseumdaily.model.bean.Special;
import com.solroro.thepalacemuseumdaily.model.response.MainDataResponse;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

public class TopicDetailAction0 extends BaseUmengAction {

    private IRecyclerView mIRecyclerView;
    private TopicDetailImageAdapter mAdapter;
    private TopicDetailHeaderView mHeaderView;

    /**
     * Null until the title request succeeds; it is written only in that callback.
     */
    private Special mSpecial;
    private String exhibitionId;
    /**
     * Holds the query parameter named "data", which is sent as the "date" body field of the title
     * request.
     */
    private String contentDate;
    private ArrayList<MainData> mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic_detail_action0);

        // getIntent().getData() must be non-null, so this activity needs a launch Uri; the fields
        // below are set from its query parameters.
        Uri data = getIntent().getData();
        exhibitionId = data.getQueryParameter("exhibitionId");
        contentDate = data.getQueryParameter("data");

        initView();

        loadData();
    }

    private void loadData() {
        // 先取专题标题，成功后再取展览详情
        RequestParams params = Api.CONTENTTITLE.buildParams();
        params.addBodyParameter("date", contentDate);

        Api.CONTENTTITLE.send(params, Special.class, new Api.ResultCallback<Special>() {
            @Override
            public void onResult(Special result) {
                // If the title request returns null, the network error is shown and the detail
                // request is not sent.
                if (result != null) {
                    mSpecial = result;
                    mHeaderView.bindData(mSpecial);
                    // This chained request always uses Api.EXHIBITION. The final local shadows the
                    // outer params that carried the title request.
                    final RequestParams params = Api.EXHIBITION.buildParams();
                    params.addBodyParameter("m", "get_exhibition_detail");
                    params.addBodyParameter("id", exhibitionId);

                    Api.EXHIBITION.send(params, MainDataResponse.class, new Api.ResultCallback<MainDataResponse>() {

                        @Override
                        public void onResult(MainDataResponse result) {
                            // A null detail result shows the same toast as a failed title, and the
                            // list stays as it was.
                            if (result == null) {
                                MSToast.getInstance().show(getString(R.string.network_exception));
                                return;
                            }
                            mData = result;
                            // The header was rebound when mSpecial arrived.
                            mAdapter.setList(mData);
                        }
                    });
                } else {
                    MSToast.getInstance().show(getString(R.string.network_exception));
                }
            }
        });


    }

    private void initView() {

        this.findViewById(R.id.layout_topic_detail_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.playSound(App.mBackSound);
                TopicDetailAction0.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.layout_topic_detail_title_tv);
        tv_title.setTypeface(TypefaceUtil.TYPEFACE_HYXinRenWenSongW);

        mHeaderView = new TopicDetailHeaderView(this);
        // mSpecial is still null here because loadData has not run yet; the title callback calls
        // bindData again with the loaded value.
        mHeaderView.bindData(mSpecial);

        mAdapter = new TopicDetailImageAdapter(this);

        mIRecyclerView = (IRecyclerView) findViewById(R.id.layout_topic_detail_grid);
        mIRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mIRecyclerView.addItemDecoration(new TopicDetailSpaceItemDecoration());
        mIRecyclerView.addHeaderView(mHeaderView);

        mIRecyclerView.setIAdapter(mAdapter);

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

        // Applied right after super.finish, so this page slides out to the bottom with no
        // animation for the screen underneath.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
}
