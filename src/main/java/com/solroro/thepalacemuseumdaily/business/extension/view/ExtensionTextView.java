/*
 * Shows the first tip of an extension detail as a bracketed title and an indented body in the
 * given typeface, hiding both when the detail has no tips.
 */
package com.solroro.thepalacemuseumdaily.business.extension.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.model.bean.ExtensionDetail;
import com.solroro.thepalacemuseumdaily.model.bean.ExtensionInfo;

public class ExtensionTextView extends LinearLayout {

    ExtensionDetail.ExtensionInfoDetail mExtensionDetail;

    private TextView mTitle;
    private TextView mDescription;

    public ExtensionTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_extension_text, this);
        mTitle = (TextView) root.findViewById(R.id.view_extension_text_title);
        mDescription = (TextView) root.findViewById(R.id.view_extension_text_description);
    }

    public void bindData(ExtensionInfo extension, ExtensionDetail.ExtensionInfoDetail mDetail, Typeface typeface) {
        // A null detail leaves the view unbound.
        if (mDetail == null) return;
        mExtensionDetail = mDetail;

        mTitle.setTypeface(typeface);
        mDescription.setTypeface(typeface);

        if (mExtensionDetail.getTips().size() > 0){
            // Wraps the tip title in 【】, matching the other extension views.
            mTitle.setText("【" + mExtensionDetail.getTips().get(0).getTip_title() + "】");
        } else {
            mTitle.setVisibility(GONE);
        }

        if (mExtensionDetail.getTips().size() > 0){
            mDescription.setText("　　" + mExtensionDetail.getTips().get(0).getTip_content().replace("\n","\n　　"));
        } else {
            mDescription.setVisibility(GONE);
        }
    }
}
