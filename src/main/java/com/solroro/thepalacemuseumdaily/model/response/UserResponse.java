/*
 * Extends BaseResponse with a User payload, an int success field and a message string.
 */
package com.solroro.thepalacemuseumdaily.model.response;

import com.solroro.thepalacemuseumdaily.common.api.BaseResponse;
import com.solroro.thepalacemuseumdaily.model.bean.User;

public class UserResponse extends BaseResponse {
    public User data;
    public int success;
    public String message;
}
