/*
 * Turns the raw HTTP response of a finished background request into a single handler callback.
 * Subclasses supply run, which sends the request, and parseResponse, which converts the body.
 * onTaskSuccess then maps the outcome to a status. Only a 200 reply whose parse result is not null
 * yields STATUS_SUCCESS; every other outcome reports STATUS_EXCEPTION with a null response.
 */
package com.solroro.thepalacemuseumdaily.common.httpclient.base;

import android.app.Activity;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.solroro.thepalacemuseumdaily.common.httpclient.ApiParam;
import com.solroro.thepalacemuseumdaily.utils.MSLog;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpStatus;

public abstract class BaseHttpTask extends
		DialogTask<Activity, List<ApiParam<?>>, Void, IgnitedHttpResponse> {

	protected int mApi;
	protected ApiResponseHandler mHandler;

	/**
	 * No progress dialog is shown for this task.
	 */
	public BaseHttpTask(Activity activity, int api, ApiResponseHandler handler) {
		super(activity, false, false);
		mApi = api;
		mHandler = handler;
	}

	/**
	 * Shows a non-cancelable progress dialog whose message, not its title, is the given text.
	 */
	public BaseHttpTask(Activity activity, int api, ApiResponseHandler handler,
			String title) {
		super(activity, true, false);
		setMessage(title);
		mApi = api;
		mHandler = handler;
	}

	@Override
	public boolean onTaskSuccess(IgnitedHttpResponse result) {

		// A null result also covers a request skipped because the network check failed; without a
		// handler the result is dropped.
		if (null == result || null == mHandler) {
			if (null != mHandler) {
				mHandler.onResult(mApi, ApiResponseHandler.STATUS_EXCEPTION, null);
			}
		} else {

			try {

				if (HttpStatus.SC_OK == result.getStatusCode()) {
					String content = result.getResponseBodyAsString();
					// Logs the full body before parsing.
					MSLog.d(getClass().getName(), content);

					Object response = parseResponse(content);

					if (null == response) {
						mHandler.onResult(mApi,
								ApiResponseHandler.STATUS_EXCEPTION, null);
					} else {
						mHandler.onResult(mApi,
								ApiResponseHandler.STATUS_SUCCESS, response);
					}

				} else {
					mHandler.onResult(mApi,
							ApiResponseHandler.STATUS_EXCEPTION, null);
				}
			} catch (IOException e) {
				// Reading the body failed.
				mHandler.onResult(mApi, ApiResponseHandler.STATUS_EXCEPTION,
						null);
			}
		}

		return true;
	}

	protected abstract Object parseResponse(String content);

	@Override
	public abstract IgnitedHttpResponse run(List<ApiParam<?>>... params) throws Exception;

	/**
	 * Reports any exception that reaches the task framework as STATUS_EXCEPTION.
	 */
	@Override
	public boolean onTaskFailed(Exception error) {
		mHandler.onResult(mApi, ApiResponseHandler.STATUS_EXCEPTION, null);
		return true;
	}

}
