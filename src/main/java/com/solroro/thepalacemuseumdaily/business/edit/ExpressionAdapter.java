package com.solroro.thepalacemuseumdaily.business.edit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * The editor's two expression pages: the long expressions (5 to 8) first, then the square ones (1 to 4).
 */
public class ExpressionAdapter extends PagerAdapter {
    private final Context mContext;
    private View[] mViews = new View[0];

    public ExpressionAdapter(Context context) {
        this.mContext = context;
    }

    public void setExpressionView(View... views) {
        this.mViews = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews[position];
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
