/*
 * Feeds a ViewPager from a list of fragments that updateData can replace. Because getItemPosition
 * returns POSITION_NONE, every data change rebuilds the pages from the new list.
 */
package com.solroro.thepalacemuseumdaily.business.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void updateData(List<Fragment> list){
    	this.fragmentList = list;
    	notifyDataSetChanged();
    }
    
    @Override
    public Fragment getItem(int position) {
        // With no list, or an empty one, it returns null instead of throwing.
        if(fragmentList == null || fragmentList.size()==0){
            return null;
        }
        return  fragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public int getCount() {
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as gone makes the pager drop its current fragments and fetch new ones
        // after updateData.
        return POSITION_NONE;
    }

}
