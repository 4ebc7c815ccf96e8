/*
 * Shows a bottom-anchored panel for editing one day's entry, chosen by the "date" extra. onCreate
 * loads the stored EditData for that date or starts a blank one, and initView fills the text box
 * and two expression views in a pager. Both expression views are bound to the same mEditData, and
 * each one's callback re-binds the other so the two stay in step. The record is written back in
 * onDestroy, so edits are kept however the screen closes. finish is overridden so every exit
 * slides down.
 */
package com.solroro.thepalacemuseumdaily.business.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.activity.BaseActivity;
import com.solroro.thepalacemuseumdaily.business.main.adapter.ExpressionAdapter;
import com.solroro.thepalacemuseumdaily.business.main.expression.ExpressionLongView;
import com.solroro.thepalacemuseumdaily.business.main.expression.ExpressionView;
import com.solroro.thepalacemuseumdaily.common.data.bean.EditData;
import com.solroro.thepalacemuseumdaily.common.db.EditDataDal;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;

public class EditAction extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Record being edited, shared by both expression views and written back in onDestroy; it is
     * non-null once onCreate passes the date check.
     */
    private EditData mEditData;
    /**
     * Date key from the launching intent; onDestroy uses its emptiness to tell whether onCreate
     * got far enough to create mEditData and mEditText.
     */
    private String mDate;
    private ViewPager mViewPager;
    private EditText mEditText;
    private ExpressionAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed inflation closes the screen with a toast; the early return skips window and
        // view setup, and leaves mDate null so onDestroy does not save.
        try {
            setContentView(R.layout.layout_edit);
        } catch (Exception e) {
            e.printStackTrace();
            MSToast.getInstance().show(getString(R.string.out_of_memory_error));
            finish();
            return;
        }
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The panel fills the width and all but 70 dp of the screen height, anchored at the
        // bottom; e.g. a 1920 px screen at density 3 gives 1920 - 210 = 1710 px.
        params.height = (int) (App.screenHeight - 70 * App.screenDensity);
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);

        mDate = getIntent().getStringExtra("date");
        // Without a date there is no record to load or save, so the screen closes at once.
        if (TextUtils.isEmpty(mDate)) {
            finish();
            return;
        }
        // This DAL is closed right after the single lookup; onDestroy opens its own for the save.
        EditDataDal dal = new EditDataDal();
        mEditData = dal.getEditDataByDate(mDate);
        dal.close();
        // No stored entry yet: a blank record carrying the date lets onDestroy insert it later.
        if (mEditData == null) {
            mEditData = new EditData();
            mEditData.date = mDate;
        }
        initView();
    }

    /**
     * Needs mEditData to be set, so it runs only after onCreate has loaded or created the record.
     */
    private void initView () {
        mEditText = (EditText) findViewById(R.id.layout_edit_edit);
        // While the day has no saved text the box shows a placeholder; the first tap clears it and
        // removes this listener, so later taps don't wipe what was typed.
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mEditData.content)) {
                    mEditText.setText("");
                    mEditText.setOnClickListener(null);
                }
            }
        });
        if (TextUtils.isEmpty(mEditData.content)) {
            mEditText.setText(getString(R.string.edit_text_default2));
        } else {
            mEditText.setText(mEditData.content);
            // Puts the cursor after the loaded text.
            mEditText.setSelection(mEditData.content.length());
        }

        mViewPager = (ViewPager) findViewById(R.id.layout_edit_pager);
        mViewPager.setOnPageChangeListener(this);
        // Pager height is a quarter of the width less 10 dp, e.g. (1080 - 30) / 4 = 262 px at
        // density 3.
        mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((App.screenWidth - 10*App.screenDensity) / 4)));
        mAdapter = new ExpressionAdapter(this);
        final ExpressionLongView view1 = new ExpressionLongView(this);
        final ExpressionView view2 = new ExpressionView(this);
        view1.bindData(mEditData);
        view2.bindData(mEditData);
        // Each callback re-binds the other view from mEditData, so a choice made on one page shows
        // on the other.
        view1.setCallback(new ExpressionCallback() {
            @Override
            public void onExpressionChecked(int expression) {
                view2.bindData(mEditData);
            }
        });
        view2.setCallback(new ExpressionCallback() {

            @Override
            public void onExpressionChecked(int expression) {
                view1.bindData(mEditData);
            }
        });
        mAdapter.setExpressionView(view1, view2);
        mViewPager.setAdapter(mAdapter);
        // A stored expression of 1 to 4 opens the pager on its second page; 0 and other values
        // leave the first page showing.
        if (mEditData.expression > 0 && mEditData.expression < 5) {
            mViewPager.setCurrentItem(1);
        }

        findViewById(R.id.layout_edit_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.playSound(App.mBackSound);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // mDate is non-empty only when onCreate reached the point where mEditData and mEditText
        // exist, so this guard keeps an early-finished screen from touching them.
        if(!TextUtils.isEmpty(mDate)) {
            mEditData.content = mEditText.getText().toString().trim();
            // A record is saved only when it has text or a non-zero expression; a day with neither
            // is not written.
            if (!TextUtils.isEmpty(mEditData.content) || mEditData.expression != 0) {
                // Text still equal to the placeholder is stored as empty, so the placeholder never
                // becomes saved content.
                if (mEditData.content == null || mEditData.content.equals(getString(R.string.edit_text_default2))) {
                    mEditData.content = "";
                }
                // modify_time is the current epoch time in milliseconds, as a string.
                mEditData.modify_time = String.valueOf(System.currentTimeMillis());
                EditDataDal dal = new EditDataDal();
                dal.saveEditData(mEditData);
                dal.close();
            }
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Setting the exit animation after super.finish makes every close, including the arrow
        // button and the early exits in onCreate, slide down.
        super.finish();
        this.overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Switches the two page indicator dots: position 0 highlights the first, any other
        // position the second.
        if (pos == 0) {
            findViewById(R.id.layout_edit_fanye1).setBackgroundResource(R.drawable.ico_fanye_selected);
            findViewById(R.id.layout_edit_fanye2).setBackgroundResource(R.drawable.ico_fanye_unselected);
        } else {
            findViewById(R.id.layout_edit_fanye1).setBackgroundResource(R.drawable.ico_fanye_unselected);
            findViewById(R.id.layout_edit_fanye2).setBackgroundResource(R.drawable.ico_fanye_selected);
        }
    }

    /**
     * Lets an expression view report a checked choice; this screen uses it only to refresh the
     * sibling view.
     */
    public interface ExpressionCallback {
        void onExpressionChecked(int pos);
    }
}
