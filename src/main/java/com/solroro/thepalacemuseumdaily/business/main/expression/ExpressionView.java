/*
 * Presents four radio buttons for expression codes 1 to 4 and mirrors the selected one into a
 * bound EditData. The constructor inflates the layout, gives each button a square size and
 * attaches a checked-change listener to the group. bindData stores the record and checks the
 * button for its current code. When a button is newly checked, the listener writes its code into
 * that record and reports it to the callback if one is set, while plain clicks only play a sound.
 * A selection made before bindData has run would dereference a null mEditData.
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

public class ExpressionView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    /**
     * May stay null; every notification checks it first.
     */
    private EditAction.ExpressionCallback callback;
    /**
     * The same instance the caller passed to bindData; selections modify it in place.
     */
    private EditData mEditData;

    public ExpressionView(Context context) {
        super(context);
        mContext = context;
        initView();

    }

    private void initView() {

        LayoutInflater.from(mContext).inflate(R.layout.item_expression_box, this, true);

        // A quarter of the screen width minus 10 density-scaled pixels, used for both width and
        // height; a width of 720 with density 2 gives (720 - 20) / 4 = 175.
        int width = (int) ((App.screenWidth - 10 * App.screenDensity) / 4);

        findViewById(R.id.item_expression_box_xi).setLayoutParams(new LinearLayout.LayoutParams(width, width));
        findViewById(R.id.item_expression_box_wuyu).setLayoutParams(new LinearLayout.LayoutParams(width, width));
        findViewById(R.id.item_expression_box_ai).setLayoutParams(new LinearLayout.LayoutParams(width, width));
        findViewById(R.id.item_expression_box_nu).setLayoutParams(new LinearLayout.LayoutParams(width, width));
        findViewById(R.id.item_expression_box_xi).setOnClickListener(this);
        findViewById(R.id.item_expression_box_wuyu).setOnClickListener(this);
        findViewById(R.id.item_expression_box_ai).setOnClickListener(this);
        findViewById(R.id.item_expression_box_nu).setOnClickListener(this);


        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.item_expression_box_radiogroup);
        // Handles both taps and programmatic setChecked from bindData; a clearCheck call delivers
        // -1 and falls through every case untouched.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.item_expression_box_xi:
                        // Skips the update unless the reported button really is checked.
                        if (((RadioButton) findViewById(R.id.item_expression_box_xi)).isChecked()) {
                            // Codes follow the mapping in EditData: 1, 2, 3 and 4 for the four
                            // buttons in order.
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
            }
        });
    }

    public void setCallback(EditAction.ExpressionCallback callback) {
        this.callback = callback;
    }

    public void bindData(EditData editData) {
        mEditData = editData;
        // setChecked here triggers the listener above, so binding also reassigns the code and
        // reaches any callback that is already registered.
        switch (mEditData.expression) {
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
            // Codes 0 and 5 to 8 have no button in this row, so the group is cleared.
            default:
                ((RadioGroup) findViewById(R.id.item_expression_box_radiogroup)).clearCheck();
                break;
        }
    }

    /**
     * Feedback only; selection state is handled by the group listener.
     */
    @Override
    public void onClick(View v) {
        App.playSound(App.mClickSound);
    }
}
