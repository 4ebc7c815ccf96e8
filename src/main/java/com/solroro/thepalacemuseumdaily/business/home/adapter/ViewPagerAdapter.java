/*
 * Supplies one ContentFragment per entry of App.mData and gives each one its data, its position
 * and the callback set through setResultCallback. setPrimaryItem tracks the page currently shown.
 * When it changes, the previous fragment's download is stopped and its timer cancelled, and the
 * new fragment's download is started.
 */
package com.solroro.thepalacemuseumdaily.business.home.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.business.home.fragment.ContentFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private ContentFragment mCurrentFragment;
    private ContentFragment.ResultCallBack callBack;

    public ViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // While App.mData is null the pager shows no pages.
        if (App.mData != null)
            return App.mData.size();
        return 0;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        ContentFragment contentFragment = new ContentFragment();
        // The callback is handed over only at creation, so it must be set before pages are built
        // to reach them.
        contentFragment.setResultCallBack(callBack);
        contentFragment.setData(App.mData.get(position), position);
        return contentFragment;
    }

    /**
     * 设置显示状态信息的接口
     * */
    public void setResultCallback(ContentFragment.ResultCallBack l) {
        this.callBack = l;
    }

    /**
     * 获取当前的碎片
     * */
    public ContentFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        //切换当前的碎片
        if (mCurrentFragment != object) {
            if (mCurrentFragment != null) {
                mCurrentFragment.stopDownload();
                // The timer may not exist yet, hence the null check.
                if (mCurrentFragment.timer != null)
                    mCurrentFragment.timer.cancel();
            }
            mCurrentFragment = ((ContentFragment) object);
            if (mCurrentFragment != null) {
                mCurrentFragment.startDownload();
            }
        }
        super.setPrimaryItem(container, position, object);
    }
}
