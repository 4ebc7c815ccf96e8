/*
 * Background request task that either sends a plain API request or uploads a file, then turns the
 * JSON reply into the caller's type with Gson. The constructor chosen fixes the mode: the ones
 * taking key and file mark the task as an upload. run sends through the Client singleton, and the
 * base class later passes the reply body to parseResponse.
 */
package com.solroro.thepalacemuseumdaily.common.httpclient;

import android.app.Activity;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.google.l99gson.Gson;
import com.google.l99gson.JsonSyntaxException;
import com.solroro.thepalacemuseumdaily.common.httpclient.base.ApiResponseHandler;
import com.solroro.thepalacemuseumdaily.common.httpclient.base.BaseHttpTask;

import java.lang.reflect.Type;
import java.util.List;

public class HttpTask extends BaseHttpTask {

	/**
	 * Set only by the upload constructors; decides which Client call run makes.
	 */
	private boolean mIsUpload = false;
	private String mKey;
	private String mFile;
	/**
	 * Type that Gson deserializes the reply into; it can be a generic Type, not only a class.
	 */
	private Type mCls;

	public HttpTask(Activity activity, int api, ApiResponseHandler handler,
			Type cls) {
		super(activity, api, handler);
		mCls = cls;
	}

	public HttpTask(Activity activity, int api, ApiResponseHandler handler,
			Type cls, String title) {
		super(activity, api, handler, title);
		mCls = cls;
	}

	public HttpTask(Activity activity, int api, ApiResponseHandler handler,
			Type cls, String key, String file) {
		super(activity, api, handler);
		mKey = key;
		mFile = file;
		mIsUpload = true;
		mCls = cls;
	}

	public HttpTask(Activity activity, int api, ApiResponseHandler handler,
			Type cls, String key, String file, String title) {
		super(activity, api, handler, title);
		mKey = key;
		mFile = file;
		mIsUpload = true;
		mCls = cls;
	}

	/**
	 * Only the first parameter list is used. Any exception from sending is logged and swallowed,
	 * so a failed request returns null, which the base class reports as STATUS_EXCEPTION.
	 */
	@Override
	public IgnitedHttpResponse run(List<ApiParam<?>>... params) throws Exception {

		IgnitedHttpResponse response = null;

		try {
			if (mIsUpload) {
				response = Client.getInstance().upload(mApi, params[0], mKey,
						mFile);
			} else {
				// Cache is off and no earlier response is passed.
				response = Client.getInstance()
						.request(mApi, params[0], false, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Returns null on malformed JSON or a structure mismatch, which the base class treats as an
	 * exception status.
	 */
	@Override
	protected Object parseResponse(String content) {
		Object response = null;

		try {
			Gson gson = new Gson();
			response = gson.fromJson(content, mCls);
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (JsonSyntaxException se) {
			se.printStackTrace();
		}

		return response;
	}

}
