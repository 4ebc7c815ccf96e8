/*
 * Shows four radio buttons that map to expression codes 5 to 8 and keeps the choice in sync with a
 * bound EditData. The constructor inflates the layout, sizes the buttons and installs a group
 * listener. bindData then attaches the record and checks the button that matches its code. When a
 * button becomes checked, the listener writes its code into the shared EditData and passes it to
 * the optional callback; a separate click listener only plays the click sound. bindData has to run
 * before any selection, because the listener writes to mEditData without a null check.
 */
package com.solroro.thepalacemuseumdaily.business.main.expression;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.business.main.EditAction;
import com.solroro.thepalacemuseumdaily.common.data.bean.EditData;

public class ExpressionLongView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    /**
     * Optional; set through setCallback and checked for null before each notification.
     */
    private EditAction.ExpressionCallback callback;
    /**
     * Held by reference from bindData, so every selection writes straight into the caller's
     * object.
     */
    private EditData mEditData;

    public ExpressionLongView(Context context) {
        super(context);
        mContext = context;
        initView();

    }

    private void initView() {

        LayoutInflater.from(mContext).inflate(R.layout.item_expression_box_long, this, true);

        // Each button is a square one quarter of the screen width, after 10 density-scaled pixels
        // are taken off; with width 1080 and density 3, (1080 - 30) / 4 gives 262.
        int width = (int) ((App.screenWidth - 10 * App.screenDensity) / 4);

        findViewById(R.id.item_expression_box_long_xi).setLayoutParams(new LinearLayout.LayoutParams(width, width));
        findViewById(R.id.item_expression_box_long_jingdaile).setLayoutParams(new LinearLayout.LayoutParams(width, width));
        findViewById(R.id.item_expression_box_long_ai).setLayoutParams(new LinearLayout.LayoutParams(width, width));
        findViewById(R.id.item_expression_box_long_nu).setLayoutParams(new LinearLayout.LayoutParams(width, width));
        findViewById(R.id.item_expression_box_long_xi).setOnClickListener(this);
        findViewById(R.id.item_expression_box_long_jingdaile).setOnClickListener(this);
        findViewById(R.id.item_expression_box_long_ai).setOnClickListener(this);
        findViewById(R.id.item_expression_box_long_nu).setOnClickListener(this);


        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.item_expression_box_long_radiogroup);
        // Fires for user taps and for the setChecked calls in bindData alike; after clearCheck it
        // receives -1, which matches no case, so nothing is written.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.item_expression_box_long_xi:
                        // The write and the notification happen only while this button is the
                        // checked one.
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
            }
        });
    }

    public void setCallback(EditAction.ExpressionCallback callback) {
        this.callback = callback;
    }

    public void bindData(EditData editData) {
        mEditData = editData;
        // Checking a button here also triggers the group listener, which writes the same code back
        // and calls the callback if one is already set; calling setCallback after bindData avoids
        // that first notification.
        switch (mEditData.expression) {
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
            // Any code outside 5 to 8, including 0 or the codes 1 to 4 used by ExpressionView,
            // leaves no button checked.
            default:
                ((RadioGroup) findViewById(R.id.item_expression_box_long_radiogroup)).clearCheck();
                break;
        }
    }

    /**
     * Runs alongside the radio selection; it changes neither the check state nor EditData.
     */
    @Override
    public void onClick(View v) {
        App.playSound(App.mClickSound);
    }
}
