package com.solroro.thepalacemuseumdaily.common.interfaces;

import android.view.View;

/**
 *  条目点击监听接口
 */
public interface OnItemClickListener<T> {

    /**
     * 条目被点击后触发事件
     *
     * @param position 条目坐标
     * @param item 条目数据
     * @param view 点击的view对象
     */
    void onItemClick(int position, T item, View view);

}
