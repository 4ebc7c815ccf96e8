/*
 * Application-wide HTTP client that binds the shared request code to this app's network check and
 * api table, and offers static helpers that start background request tasks. Each helper builds an
 * HttpTask for the given activity and executes it at once with the parameter list. The task later
 * calls back into the singleton to send the request. When the activity is null, a helper returns
 * null, starts nothing and never calls the handler.
 */
package com.solroro.thepalacemuseumdaily.common.httpclient;

import android.app.Activity;

import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.common.httpclient.base.ApiResponseHandler;
import com.solroro.thepalacemuseumdaily.common.httpclient.base.HttpClient;
import com.solroro.thepalacemuseumdaily.common.httpclient.base.IApi;
import com.solroro.thepalacemuseumdaily.utils.Tools;

import java.lang.reflect.Type;
import java.util.List;

public class Client extends HttpClient {

	private static Client s_instance = null;

	/**
	 * Runs after the base constructor, so these values replace its defaults: fifteen connections
	 * instead of five, with the connection timeout kept at sixty seconds.
	 */
	private Client() {
		super();
		s_http.setMaximumConnections(15);
		s_http.setConnectionTimeout(60 * 1000);
	}

	/**
	 * Creates the single instance on first call and returns that same instance afterwards.
	 */
	public static Client getInstance() {
		if (null == s_instance)
			s_instance = new Client();
		return s_instance;
	}

	public static HttpTask requestSync(Activity activity, int api,
			ApiResponseHandler handler, List<ApiParam<?>> params, Type cls) {
		HttpTask task;
		if (null == activity) {
			task = null;
		} else {
			try {
				task = new HttpTask(activity, api, handler, cls);
				task.execute(params);
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
				task = null;
			}
		}
		return task;
	}

	/**
	 * Same as the plain overload, but shows a progress dialog with the title as its message, and
	 * does not catch class-loading errors.
	 */
	public static HttpTask requestSync(Activity activity, int api,
			ApiResponseHandler handler, List<ApiParam<?>> params, Type cls,
			String title) {
		HttpTask task;
		if (null == activity) {
			task = null;
		} else {
			task = new HttpTask(activity, api, handler, cls, title);
			task.execute(params);
		}
		return task;
	}

	/**
	 * Starts a multipart upload of the file at the given path under the form field key, with no
	 * progress dialog.
	 */
	public static HttpTask uploadSync(Activity activity, int api,
			ApiResponseHandler handler, List<ApiParam<?>> params, Type cls,
			String key, String file) {
		HttpTask task;
		if (null == activity) {
			task = null;
		} else {
			task = new HttpTask(activity, api, handler, cls, key, file);
			task.execute(params);
		}
		return task;
	}

	/**
	 * Upload variant that also shows the titled progress dialog.
	 */
	public static HttpTask uploadSync(Activity activity, int api,
			ApiResponseHandler handler, List<ApiParam<?>> params, Type cls,
			String key, String file, String title) {
		HttpTask task;
		if (null == activity) {
			task = null;
		} else {
			task = new HttpTask(activity, api, handler, cls, key, file, title);
			task.execute(params);
		}
		return task;
	}

	/**
	 * Uses the application instance, not the activity, as the context for the connectivity check.
	 */
	@Override
	protected boolean getNetworkState() {
		return Tools.checkNetworkState(App.getInstance());
	}

	/**
	 * Called from the base constructor; each call returns a new Api table.
	 */
	@Override
	protected IApi getApi() {
		return new Api();
	}

}
