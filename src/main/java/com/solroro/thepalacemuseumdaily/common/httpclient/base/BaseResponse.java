/*
 * Base JSON response body carrying the server's success flag and message text.
 */
package com.solroro.thepalacemuseumdaily.common.httpclient.base;

@SuppressWarnings("serial")
public class BaseResponse {
	public boolean success;
	public String message;
}
