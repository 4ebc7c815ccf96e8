/*
 * Callback through which finished requests report the api id, a status byte, and the parsed
 * response or null.
 */
package com.solroro.thepalacemuseumdaily.common.httpclient.base;

public interface ApiResponseHandler {

	public static final byte STATUS_EXCEPTION = -1;
	public static final byte STATUS_SUCCESS = 1;
	public static final byte STATUS_FAILURE = 0;

	void onResult(int api, byte status, Object response);
}
