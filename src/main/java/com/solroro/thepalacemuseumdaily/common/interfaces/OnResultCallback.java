package com.solroro.thepalacemuseumdaily.common.interfaces;

/**
 * 结果回调
 */

public interface OnResultCallback<T> {
    /**
     * 数据的回调
     */
     void onResult(T t);

}
