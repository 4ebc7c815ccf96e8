/*
 * Response body that adds a parsed user object to the shared success flag and message.
 */
package com.solroro.thepalacemuseumdaily.common.data.response;

import com.solroro.thepalacemuseumdaily.common.data.bean.User;
import com.solroro.thepalacemuseumdaily.common.httpclient.base.BaseResponse;

@SuppressWarnings("serial")
public class UserResponse extends BaseResponse {
	public User user;
}
