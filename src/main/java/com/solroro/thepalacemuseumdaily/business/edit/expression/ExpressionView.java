/*
 * Presents four square radio buttons, xi, wuyu, ai and nu, and maps them to expression codes 1, 2,
 * 3 and 4 on a bound EditData. bindData records the data and checks the button for its current
 * code. The group listener turns each new selection back into a code, stores it and passes it to
 * the ExpressionCallback if one is set. Taps also play the click sound and are sent to analytics.
 * Because the listener dereferences mEditData, bindData has to be called before the user
 * interacts.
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

public class ExpressionView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    /**
     * Null until bindData; the checked-change listener writes the chosen code into it.
     */
    private EditData mEditData;
    /**
     * May be null, in which case choices are only stored in mEditData.
     */
    private EditAction.ExpressionCallback callback;

    public ExpressionView(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.item_expression_box, this);

        // Square side length: (screen width in px - 10 × density) / 4, truncated. At 720 px and
        // density 2 that is (720 - 20) / 4 = 175.
        int w = (int) ((AppInfo.SCREEN_WIDTH - AppInfo.SCREEN_DENSITY * 10) / 4f);
        LinearLayout.LayoutParams params = new LayoutParams(w, w);

        findViewById(R.id.item_expression_box_xi).setLayoutParams(params);
        findViewById(R.id.item_expression_box_wuyu).setLayoutParams(params);
        findViewById(R.id.item_expression_box_ai).setLayoutParams(params);
        findViewById(R.id.item_expression_box_nu).setLayoutParams(params);

        // Taps here only produce sound and tracking; the code change comes from the group
        // listener.
        findViewById(R.id.item_expression_box_xi).setOnClickListener(this);
        findViewById(R.id.item_expression_box_wuyu).setOnClickListener(this);
        findViewById(R.id.item_expression_box_ai).setOnClickListener(this);
        findViewById(R.id.item_expression_box_nu).setOnClickListener(this);

        ((RadioGroup) findViewById(R.id.item_expression_box_radiogroup))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    // Also called when bindData checks a button or clears the group. clearCheck
                    // delivers -1, which falls through every case, so only tracking happens.
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.item_expression_box_xi:
                                // Storing only when the button reports checked keeps the code tied
                                // to the current selection.
                                if (((RadioButton) findViewById(R.id.item_expression_box_xi)).isChecked()) {
                                    mEditData.expression = 1;

                                    if (callback != null) {
                                        callback.onExpressionChecked(1);
                                    }
                                }
                                break;
                            case R.id.item_expression_box_wuyu:
                                if (((RadioButton) findViewById(R.id.item_expression_box_wuyu)).isChecked()) {
                                    mEditData.expression = 2;

                                    if (callback != null) {
                                        callback.onExpressionChecked(2);
                                    }
                                }
                                break;
                            case R.id.item_expression_box_ai:
                                if (((RadioButton) findViewById(R.id.item_expression_box_ai)).isChecked()) {
                                    mEditData.expression = 3;

                                    if (callback != null) {
                                        callback.onExpressionChecked(3);
                                    }
                                }
                                break;
                            case R.id.item_expression_box_nu:
                                if (((RadioButton) findViewById(R.id.item_expression_box_nu)).isChecked()) {
                                    mEditData.expression = 4;

                                    if (callback != null) {
                                        callback.onExpressionChecked(4);
                                    }
                                }
                                break;
                        }

                        // Runs for every change, matched or not.
                        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                    }
                });
    }

    public void setCallback(EditAction.ExpressionCallback callback) {
        this.callback = callback;
    }

    /**
     * mEditData is set first because checking a button calls the listener, which writes to it.
     * Checking a button that was not checked also fires the callback.
     */
    public void bindData(EditData data) {
        mEditData = data;

        switch (data.expression) {
            case 1:
                ((RadioButton) findViewById(R.id.item_expression_box_xi)).setChecked(true);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.item_expression_box_wuyu)).setChecked(true);
                break;
            case 3:
                ((RadioButton) findViewById(R.id.item_expression_box_ai)).setChecked(true);
                break;
            case 4:
                ((RadioButton) findViewById(R.id.item_expression_box_nu)).setChecked(true);
                break;
            // Codes other than 1 to 4, for example 5 to 8 from ExpressionLongView, clear the whole
            // group.
            default:
                ((RadioGroup) findViewById(R.id.item_expression_box_radiogroup)).clearCheck();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Fires for every tap, including a tap on the already checked button.
        App.playSound(App.mClickSound);

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
