/*
 * A refresh-header frame drawable that reuses the parent's region decoding and screen-width
 * scaling, but reads a taller frame region than the default.
 */
package com.solroro.thepalacemuseumdaily.common.widget.refreshheader;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class ChickenAnimDrawable extends DefaultAnimDrawable {

    public ChickenAnimDrawable(Context context, View parent) {
        super(context, parent);
    }

    @Override
    protected void init() {
        super.init();
        // The region is doubled and sampled by 2, so a 1242×352 source region decodes to 621×176.
        // That keeps the 621-pixel width the inherited scale assumes.
        mOptions.inSampleSize = 2;
        mRect = new Rect(0, 0, getDrawableWidth() * 2, getDrawableHeight() * 2);
    }

    @Override
    protected int getDrawableHeight() {
        return 88 * 2;
    }

    @Override
    protected int getDrawableWidth() {
        return 621;
    }
}
