/*
 * Lets the user start a search in three ways: typing keywords and submitting from the keyboard,
 * tapping a saved history keyword, or tapping a tag fetched from the server. Each way opens
 * SearchResultAction with the choice packed in a Bundle. History comes from SearchHistoryManager
 * and is rebound on every onResume, so keywords recorded by the result screen appear on return.
 * Tags are requested once while the views are built and laid into a FlexboxLayout as gradient
 * pills in a repeating three-then-two pattern. The mSearched flag blocks a second keyboard
 * submission until the screen resumes.
 */
package com.solroro.thepalacemuseumdaily.business.search;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlalor.common.manager.ActivityManager;
import com.evlalor.common.utils.AppInfo;
import com.google.android.flexbox.FlexboxLayout;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.common.api.Api;
import com.solroro.thepalacemuseumdaily.common.interfaces.OnItemClickListener;
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.model.bean.SearchTag;
import com.solroro.thepalacemuseumdaily.model.response.SearchTagResp;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

import org.xutils.http.RequestParams;

public class SearchAction extends BaseUmengAction implements OnItemClickListener<String>, View.OnClickListener {

    private EditText mSearchEdit;
    private TextView mCancelTv;
    private ImageView mHistoryDelIv;
    private RecyclerView mHistoryBar;
    private SearchHistoryAdapter mHistoryAdapter;
    private View mHistoryBox;
    private FlexboxLayout mTagContainer;
    private List<SearchTag> mSearchTags;

    /**
     * Three tags share the screen width left after 50dp of margins; for example, a 1080px screen
     * at density 3 gives (1080 - 150) / 3 = 310px per tag.
     */
    private int TAG_WIDTH = (int) ((AppInfo.SCREEN_WIDTH - AppInfo.SCREEN_DENSITY * 50) / 3);

    /**
     * Set when a keyboard submission starts a search and cleared in onResume, so repeated editor
     * actions fired before the result screen covers this one launch it only once.
     */
    private boolean mSearched = false;

    private View mTopBar;

    private int dp20 = DisplayUtil.dip2px(App.Companion.getInstance(), 20);
    private int dp15 = DisplayUtil.dip2px(App.Companion.getInstance(), 15);
    private int dp10 = DisplayUtil.dip2px(App.Companion.getInstance(), 10);

    /**
     * The layout is set and the views are bound before the base class's onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_search);
        initView();
        super.onCreate(savedInstanceState);
    }

    /**
     * Pushes the top bar down by the status bar height so it sits below it; the cast requires the
     * bar's parent to be a RelativeLayout.
     */
    @Override
    public void onNotchCreate(Activity rootActivity) {
        super.onNotchCreate(rootActivity);
        mTopBar = findViewById(R.id.layout_search_top);
        RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) mTopBar.getLayoutParams();
        marginLayoutParams.topMargin = App.Companion.getStatusBarHeight();
        mTopBar.setLayoutParams(marginLayoutParams);
    }

    private void initView() {
        mSearchEdit = (EditText) findViewById(R.id.layout_search_edit);
        mCancelTv = (TextView) findViewById(R.id.layout_search_cancel_tv);
        mHistoryDelIv = (ImageView) findViewById(R.id.layout_search_history_del_iv);
        mHistoryBox = findViewById(R.id.layout_search_history_box);

        mSearchEdit.setTypeface(TypefaceUtil.TYPEFACE_FZ);
        mCancelTv.setTypeface(TypefaceUtil.TYPEFACE_FZ);

        mCancelTv.setOnClickListener(this);
        mHistoryDelIv.setOnClickListener(this);

        mHistoryBar = (RecyclerView) findViewById(R.id.layout_search_history_list);
        mHistoryDelIv = (ImageView) findViewById(R.id.layout_search_history_del_iv);
        mHistoryBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mHistoryAdapter = new SearchHistoryAdapter();
        mHistoryAdapter.setOnItemClickListener(this);
        mHistoryBar.setAdapter(mHistoryAdapter);
        // Every history chip except the one at adapter position 0 gets a 10dp left gap, so the row
        // starts flush with the box edge.
        mHistoryBar.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.left = DisplayUtil.dip2px(App.Companion.getInstance(), 10);
                } else {
                    outRect.left = 0;
                }
            }
        });

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME_ACTION_UNSPECIFIED equals IME_NULL, the id a hardware Enter key delivers.
                // Returning true for every action consumes it, so the editor's default handling
                // does not run.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String s = mSearchEdit.getText().toString().trim();
                    // Input made only of whitespace trims to empty and is ignored.
                    if (!TextUtils.isEmpty(s) && !mSearched) {
                        mSearched = true;
                        jumpToSearchResult(s);
                    }
                }
                return true;
            }
        });

        mTagContainer = (FlexboxLayout) findViewById(R.id.layout_search_tag_container);
        loadAllTags();
    }

    /**
     * The adapter gets a fresh copy of the history. An empty list hides the whole history box;
     * otherwise the row scrolls back to position 0, where the newest keyword sits.
     */
    private void bindHistoryData() {
        mHistoryAdapter.setHistoryList(SearchHistoryManager.get().getSearchHistory());
        if (mHistoryAdapter.getItemCount() == 0) {
            mHistoryBox.setVisibility(View.GONE);
        } else {
            mHistoryBox.setVisibility(View.VISIBLE);
            mHistoryBar.scrollToPosition(0);
        }
    }

    /**
     * Rebinding here picks up keywords the result screen added, and resetting mSearched allows the
     * next keyboard submission.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSearched = false;
        bindHistoryData();
    }

    @Override
    public void onBackPressed() {
        App.playSound(App.mBackSound);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    /**
     * Copies the tapped keyword into the edit box with the cursor at its end, then searches; this
     * path does not touch mSearched.
     */
    @Override
    public void onItemClick(int position, String s, View itemView) {
        if (!TextUtils.isEmpty(s)) {
            mSearchEdit.setText(s);
            mSearchEdit.setSelection(s.length());
        }
        jumpToSearchResult(s);
    }

    /**
     * The keywords go under "searchKeywords", the key SearchResultAction checks first; the new
     * screen slides in from the bottom while this one stays still.
     */
    private void jumpToSearchResult(String keywords) {
        App.playSound(App.mClickSound);
        Bundle bundle = new Bundle();
        bundle.putString("searchKeywords", keywords);
        ActivityManager.start(this, SearchResultAction.class, bundle);
        overridePendingTransition(R.anim.slide_in_from_bottom, 0);
    }

    /**
     * Cancel closes the screen with the back sound; the delete icon wipes stored history and
     * rebinds, which hides the history box.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_search_cancel_tv:
                App.playSound(App.mBackSound);
                finish();
                break;
            case R.id.layout_search_history_del_iv:
                SearchHistoryManager.get().clearHistory();
                bindHistoryData();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Asks the search API for all tags and applies the reply only if it is non-null and the screen
     * is not finishing. Each tag is appended in order together with its index, which drives the
     * layout pattern.
     */
    private void loadAllTags() {
        RequestParams params = Api.SEARCH.buildParams();
        params.addBodyParameter("m", "get_all_tags");
        Api.SEARCH.send(params, SearchTagResp.class, new Api.ResultCallback<SearchTagResp>() {
            @Override
            public void onResult(SearchTagResp resp) {
                if (resp != null && !isFinishing()) {
                    mSearchTags = resp;
                    //填充到tagContainer中
                    for (int i = 0, size = mSearchTags.size(); i < size; i++) {
                        appendSearchTag(mSearchTags.get(i), i);
                    }
                }
            }
        });
    }

    /**
     * Builds one single-line tag view that ellipsizes at the end. Tapping it opens the result
     * screen with "searchTagId" and "searchTagKeywords" instead of "searchKeywords", so the result
     * screen takes its tag branch.
     */
    private void appendSearchTag(final SearchTag tagData, int i) {
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTypeface(TypefaceUtil.TYPEFACE_FZ);
        tv.setText(tagData.getTag_name());
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(ContextCompat.getColor(App.Companion.getInstance(), R.color.search_tag_text_color));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.playSound(App.mClickSound);
                Bundle bundle = new Bundle();
                bundle.putString("searchTagId", tagData.getTag_id());
                bundle.putString("searchTagKeywords", tagData.getTag_name());
                ActivityManager.start(SearchAction.this, SearchResultAction.class, bundle);
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(TAG_WIDTH, DisplayUtil.dip2px(App.Companion.getInstance(), 40));
        // Tags repeat in groups of five. Indices 0 to 2 form a row starting 15dp in with 10dp
        // gaps, and index 3 is shifted by half a tag plus half a gap, which centres the pair 3 and
        // 4 under the row of three. With 310px tags at density 3, index 3 gets (310 + 30) / 2 + 45
        // = 215px.
        switch (i % 5) {
            case 0:
                layoutParams.leftMargin = dp15;
                break;
            case 1:
                layoutParams.leftMargin = dp10;
                break;
            case 2:
                layoutParams.leftMargin = dp10;
                break;
            case 3:
                layoutParams.leftMargin = (TAG_WIDTH + dp10) / 2 + dp15;
                break;
            case 4:
                layoutParams.leftMargin = dp10;
                break;
        }
        layoutParams.topMargin = dp10;
        tv.setLayoutParams(layoutParams);
        // The background runs left to right from color1 to color2; a 20dp corner radius on a
        // 40dp-high tag rounds both ends fully.
        int[] colors = new int[]{parseColor(tagData.getColor1()), parseColor(tagData.getColor2())};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradientDrawable.setCornerRadius(dp20);
        tv.setBackgroundDrawable(gradientDrawable);
        mTagContainer.addView(tv);
    }

    /**
     * Accepts colour strings with or without a leading '#', so "ff0000" is parsed as "#ff0000".
     * Empty input, or anything Color.parseColor rejects, falls back to the fixed colour
     * 0xff152439.
     */
    private int parseColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            return 0xff152439;
        }
        try {
            if (colorStr.startsWith("#")) {
                return Color.parseColor(colorStr);
            } else {
                return Color.parseColor("#" + colorStr);
            }
        } catch (Throwable e) {
            return 0xff152439;
        }
    }
}
