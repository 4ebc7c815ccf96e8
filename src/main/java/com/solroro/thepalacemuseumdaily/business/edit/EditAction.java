/*
 * Edits the note and expression stored for the date passed in the intent extra "date", and closes
 * at once if the layout cannot be inflated or the date is empty. The EditData comes from the
 * shared App.mEditDataMap when present; otherwise a new one is made. Two expression views in a
 * ViewPager both bind to it, and each rebinds the other when a choice changes. On finish the text
 * is written back and the record is saved through EditDataDal when it holds something. It is then
 * put into the map, and RESULT_OK is set if the note went from empty to non-empty or back.
 */
package com.solroro.thepalacemuseumdaily.business.edit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.business.edit.expression.ExpressionLongView;
import com.solroro.thepalacemuseumdaily.business.edit.expression.ExpressionView;
import com.solroro.thepalacemuseumdaily.business.edit.view.GuideEditCloseView;
import com.solroro.thepalacemuseumdaily.common.db.EditDataDal;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.model.bean.EditData;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

public class EditAction extends BaseUmengAction implements ViewPager.OnPageChangeListener {
    /**
     * Record being edited; the same object is shared with both expression views and with
     * App.mEditDataMap.
     */
    private EditData mEditData;
    private EditText mEditText;
    private ViewPager mViewPager;
    private ExpressionAdapter mAdapter;
    private String mDate;
    private GuideEditCloseView mGuideView;
    /**
     * Whether the note had no text when the screen opened; finish compares it with the final text
     * to decide the result.
     */
    private boolean mIsEmpty = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.layout_edit);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            MSToast.getInstance().show(getString(R.string.out_of_memory_error));
            finish();
            return;
        }

        mDate = getIntent().getStringExtra("date");

        if (TextUtils.isEmpty(mDate)) {
            finish();
            return;
        }

        //若已经存在该数据，则从app中拿，否则new
        if (App.mEditDataMap != null && App.mEditDataMap.containsKey(mDate)) {
            mEditData = App.mEditDataMap.get(mDate);
        }

        if (mEditData == null) {
            mEditData = new EditData();
            mEditData.date = mDate;
        }

        if (!TextUtils.isEmpty(mEditData.content)) {
            mIsEmpty = false;
        }

        initView();
    }

    private void initView() {
        mEditText = (EditText) findViewById(R.id.layout_edit_edit);
        mEditText.setTypeface(TypefaceUtil.TYPEFACE_HWXH);

        // While the note is empty the field shows placeholder text. The first tap clears it and
        // removes this listener, so later taps keep what was typed.
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mEditData.content)) {
                    mEditText.setText("");
                    mEditText.setOnClickListener(null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        if (TextUtils.isEmpty(mEditData.content)) {
            mEditText.setText(getString(R.string.edit_text_default2));
        } else {
            mEditText.setText(mEditData.content);
            // The cursor goes to the end of the saved text.
            mEditText.setSelection(mEditData.content.length());
        }


        mViewPager = (ViewPager) findViewById(R.id.layout_edit_pager);
        mViewPager.setOnPageChangeListener(this);
        // Pager height is a quarter of the screen width less ten density-independent pixels; a
        // 1080 px screen at density 3 gives (1080 - 30) / 4 = 262 px after truncation.
        mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) ((AppInfo.SCREEN_WIDTH - AppInfo.SCREEN_DENSITY * 10) / 4)));

        mAdapter = new ExpressionAdapter(this);
        final ExpressionLongView longView = new ExpressionLongView(this);
        final ExpressionView view = new ExpressionView(this);
        longView.bindData(mEditData);
        view.bindData(mEditData);

        // Each view rebinds the other after a choice, so both show the same expression from the
        // shared mEditData.
        longView.setCallback(new ExpressionCallback() {
            @Override
            public void onExpressionChecked(int index) {
                view.bindData(mEditData);
            }
        });

        view.setCallback(new ExpressionCallback() {
            @Override
            public void onExpressionChecked(int index) {
                longView.bindData(mEditData);
            }
        });

        mAdapter.setExpressionView(longView, view);

        mViewPager.setAdapter(mAdapter);

        // Expressions 1 to 4 open on the second page; 0 and any other value stay on the first.
        if (mEditData.expression > 0 && mEditData.expression < 5) {
            mViewPager.setCurrentItem(1);
        }

        findViewById(R.id.layout_edit_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.playSound(App.mBackSound);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mGuideView = (GuideEditCloseView) findViewById(R.id.layout_edit_guide);
        // The guide appears 500 ms after setup.
        mGuideView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGuideView.show();
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the guide is showing.
        if (mGuideView.getVisibility() == View.VISIBLE) {
            return;
        }
        App.playSound(App.mBackSound);
        finish();
    }

    @Override
    public void finish() {
        // mDate is still null when onCreate stopped early after a layout failure, and it is empty
        // after the early exit on a missing date, so nothing is saved in either case.
        if (!TextUtils.isEmpty(mDate)) {
            mEditData.content = mEditText.getText().toString().trim();
            // The draft is saved only if it has text or an expression, or had text when opened.
            // Text that equals the placeholder is stored as an empty string.
            if (!TextUtils.isEmpty(mEditData.content) || mEditData.expression != 0 || !mIsEmpty) {
                // A note opened empty and never tapped still holds the placeholder, so it passes
                // the check above, is cleared to "" here and saved. The result below is then not
                // set, because the note is empty both before and after.
                if (mEditData.content == null || mEditData.content.equals(getString(R.string.edit_text_default2))) {
                    mEditData.content = "";
                }
                mEditData.modify_time = String.valueOf(System.currentTimeMillis());
                EditDataDal dataDal = new EditDataDal();
                dataDal.saveEditData(mEditData);
                dataDal.close();
            }

            if (App.mEditDataMap==null) {
                App.mEditDataMap=new HashMap<>();
            }
            //如果内容是否为空的状态发生改变，则设置返回结果
            if (mIsEmpty != TextUtils.isEmpty(mEditData.content)) {
                setResult(RESULT_OK);
            }
            // The record goes back into the map even when it was not saved, so reopening the date
            // later shows the same state.
            App.mEditDataMap.put(mDate, mEditData);
        }
        super.finish();
        // The exit animation is set after super.finish so that it applies to this closing.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page indicators: the first dot is highlighted on page 0, the second on any other page.
        if (position == 0) {
            ((ImageView) findViewById(R.id.layout_edit_fanye1)).setImageResource(R.drawable.ico_fanye_selected);
            ((ImageView) findViewById(R.id.layout_edit_fanye2)).setImageResource(R.drawable.ico_fanye_unselected);
        } else {
            ((ImageView) findViewById(R.id.layout_edit_fanye1)).setImageResource(R.drawable.ico_fanye_unselected);
            ((ImageView) findViewById(R.id.layout_edit_fanye2)).setImageResource(R.drawable.ico_fanye_selected);
        }
    }

    /**
     * Lets one expression view tell the screen which expression index the user picked.
     */
    public interface ExpressionCallback {
        public void onExpressionChecked(int index);
    }
}
