/*
 * Extends BaseResponse with one private count, readable through getCount and 0 when never filled
 * in.
 */
package com.solroro.thepalacemuseumdaily.model.response;

import com.solroro.thepalacemuseumdaily.common.api.BaseResponse;

/**
 * 获取通知数量
 */
public class NotificationCountResp extends BaseResponse {

    private int count;

    public int getCount() {
        return count;
    }

}
