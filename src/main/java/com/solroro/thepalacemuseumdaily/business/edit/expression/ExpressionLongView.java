/*
 * Shows a row of four square radio buttons and keeps the checked one in step with the expression
 * field of a bound EditData, using codes 5, 6, 7 and 8 for xi, jingdaile, ai and nu in that order.
 * bindData stores the data and checks the matching button. The group's checked-change listener
 * then writes the code back and reports it to the optional ExpressionCallback. Button taps
 * separately play the click sound and are tracked. bindData must run before the user can check a
 * button, because the listener writes to mEditData without a null check.
 */
package com.solroro.thepalacemuseumdaily.business.edit.expression;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evlalor.common.utils.AppInfo;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.business.edit.EditAction;
import com.solroro.thepalacemuseumdaily.model.bean.EditData;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class ExpressionLongView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    /**
     * Set by bindData and written by the group listener; null until bindData has run.
     */
    private EditData mEditData;
    /**
     * Optional; while it is null, a selection only updates mEditData.
     */
    private EditAction.ExpressionCallback callback;

    public ExpressionLongView(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.item_expression_box_long, this);

        // Each button is a square a quarter of the screen width after ten density units of pixels
        // are taken off. For example, a screen 1080 px wide at density 3 gives (1080 - 30) / 4 =
        // 262.5, which the cast truncates to 262.
        int w = (int) ((AppInfo.SCREEN_WIDTH - AppInfo.SCREEN_DENSITY * 10) / 4f);
        LinearLayout.LayoutParams params = new LayoutParams(w, w);

        findViewById(R.id.item_expression_box_long_xi).setLayoutParams(params);
        findViewById(R.id.item_expression_box_long_jingdaile).setLayoutParams(params);
        findViewById(R.id.item_expression_box_long_ai).setLayoutParams(params);
        findViewById(R.id.item_expression_box_long_nu).setLayoutParams(params);

        // These listeners only give feedback; the selection itself is handled by the group
        // listener below.
        findViewById(R.id.item_expression_box_long_xi).setOnClickListener(this);
        findViewById(R.id.item_expression_box_long_jingdaile).setOnClickListener(this);
        findViewById(R.id.item_expression_box_long_ai).setOnClickListener(this);
        findViewById(R.id.item_expression_box_long_nu).setOnClickListener(this);

        ((RadioGroup) findViewById(R.id.item_expression_box_long_radiogroup))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    // Runs for user taps and also for the setChecked and clearCheck calls in
                    // bindData. An id that matches no case, such as the -1 that follows
                    // clearCheck, changes nothing but is still tracked.
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.item_expression_box_long_xi:
                                // The isChecked test stores a code only for the button that is now
                                // selected.
                                if (((RadioButton) findViewById(R.id.item_expression_box_long_xi)).isChecked()) {
                                    mEditData.expression = 5;

                                    if (callback != null) {
                                        callback.onExpressionChecked(5);
                                    }
                                }
                                break;
                            case R.id.item_expression_box_long_jingdaile:
                                if (((RadioButton) findViewById(R.id.item_expression_box_long_jingdaile)).isChecked()) {
                                    mEditData.expression = 6;

                                    if (callback != null) {
                                        callback.onExpressionChecked(6);
                                    }
                                }
                                break;
                            case R.id.item_expression_box_long_ai:
                                if (((RadioButton) findViewById(R.id.item_expression_box_long_ai)).isChecked()) {
                                    mEditData.expression = 7;

                                    if (callback != null) {
                                        callback.onExpressionChecked(7);
                                    }
                                }
                                break;
                            case R.id.item_expression_box_long_nu:
                                if (((RadioButton) findViewById(R.id.item_expression_box_long_nu)).isChecked()) {
                                    mEditData.expression = 8;

                                    if (callback != null) {
                                        callback.onExpressionChecked(8);
                                    }
                                }
                                break;
                        }

                        // Every change is reported to the analytics helper, whether or not a case
                        // matched.
                        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                    }
                });
    }

    public void setCallback(EditAction.ExpressionCallback callback) {
        this.callback = callback;
    }

    /**
     * The field is assigned before any button is checked, because checking one triggers the group
     * listener, which writes to mEditData. If that button was not already checked, this also fires
     * the callback with the same code.
     */
    public void bindData(EditData data) {
        mEditData = data;

        switch (data.expression) {
            case 5:
                ((RadioButton) findViewById(R.id.item_expression_box_long_xi)).setChecked(true);
                break;
            case 6:
                ((RadioButton) findViewById(R.id.item_expression_box_long_jingdaile)).setChecked(true);
                break;
            case 7:
                ((RadioButton) findViewById(R.id.item_expression_box_long_ai)).setChecked(true);
                break;
            case 8:
                ((RadioButton) findViewById(R.id.item_expression_box_long_nu)).setChecked(true);
                break;
            // Any code outside 5 to 8, such as the 1 to 4 used by ExpressionView or an unset 0,
            // leaves this group with nothing checked.
            default:
                ((RadioGroup) findViewById(R.id.item_expression_box_long_radiogroup)).clearCheck();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Plays on every tap of any of the four buttons, even when the tapped one was already
        // selected.
        App.playSound(App.mClickSound);

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
