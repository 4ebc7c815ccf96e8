package com.solroro.thepalacemuseumdaily.model.response;

import java.io.Serializable;

/**
 * Response to a share request. data.shareId holds the id the server returns.
 */
public class Contentshare {
    /**
     * code : 200
     * data : {"shareId":"localId"}
     * msg : 请求成功
     */

    public Integer code;
    public ContentData data;
    public String msg;

    public class ContentData implements Serializable{ // 自定义的类需实现 Serializable
        /**
         * shareId : localId
         */

        public String shareId;
    }
}
