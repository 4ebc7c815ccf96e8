/*
 * Builds and sends HTTP requests for numbered APIs, looking up each API's URL, method and auth
 * kind in an IApi table supplied by the subclass. request turns a parameter list into a GET query
 * string or a URL-encoded POST form, and upload builds a multipart POST with one or two files plus
 * string fields. Each send first asks the subclass whether the network is available, and returns
 * null without sending when it is not. Exceptions thrown while sending are logged and also come
 * back as null.
 */
package com.solroro.thepalacemuseumdaily.common.httpclient.base;

import com.github.ignition.support.http.IgnitedHttp;
import com.github.ignition.support.http.IgnitedHttpRequest;
import com.github.ignition.support.http.IgnitedHttpResponse;
import com.solroro.thepalacemuseumdaily.common.httpclient.ApiParam;
import com.solroro.thepalacemuseumdaily.utils.MSLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public abstract class HttpClient {
	/**
	 * Start and end times of an upload, used only for the elapsed-time log line.
	 */
	private long startTime = 0;
	private long endTime = 0;
	private long diff = 0L;
	/**
	 * A single client configured in the constructor; subclasses may adjust it afterwards.
	 */
	protected IgnitedHttp s_http;
	protected IApi s_api;
	private static final int SOCKET_TIMEOUT = 60 * 1000;

	protected abstract IApi getApi();

	protected abstract boolean getNetworkState();

	/**
	 * Calls the subclass's getApi while still constructing, so an override must not rely on
	 * subclass fields being set.
	 */
	public HttpClient() {
		s_http = new IgnitedHttp();
		s_http.setGzipEncodingEnabled(true);
		s_http.setMaximumConnections(5);
		s_http.setSocketTimeout(SOCKET_TIMEOUT);
		s_http.setConnectionTimeout(SOCKET_TIMEOUT);
		// Sets UTF-8 as the default content charset on the underlying Apache client.
		HttpParams params = s_http.getHttpClient().getParams();
		params.setParameter("http.protocol.content-charset", HTTP.UTF_8);
		s_api = getApi();
	}

	/**
	 * Returns null when the network check fails or sending throws; an encoding problem while
	 * building the POST form propagates as UnsupportedEncodingException.
	 */
	public IgnitedHttpResponse request(int api, List<ApiParam<?>> params,
			boolean cache, IgnitedHttpResponse response)
			throws UnsupportedEncodingException, ConnectException {

		if (!getNetworkState()) {
			return (IgnitedHttpResponse) null;
		}

		/**
		 * 通过api获取接口地址
		 */
		String strApi = s_api.url(api);

		IgnitedHttpRequest request = null;

		switch (s_api.type(api)) {
		case 1: // GET
			StringBuilder buffer = new StringBuilder(strApi);
			if (null != params && !params.isEmpty()) {
				// Parameters become a UTF-8 form-encoded query string; for example, name = "a b"
				// and id = 3 give strApi?name=a+b&id=3.
				buffer.append("?").append(URLEncodedUtils.format(params, HTTP.UTF_8));
			}
			String url = buffer.toString();
					
			MSLog.i("mosheng", "don't get cache !!!!!!!!!!!");
			MSLog.d("mosheng", String.format("http_get: %s", url));
			request = s_http.get(url);
			break;
		case 2: // POST
			MSLog.d("mosheng", String.format("http_post: %s", strApi));
			if (null != params && !params.isEmpty()) {
				UrlEncodedFormEntity payload = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				// Replaces the entity's content type so the charset is declared explicitly.
				payload.setContentType("application/x-www-form-urlencoded; charset=UTF-8 ");

				request = s_http.post(strApi, payload);
			} else {
				request = s_http.post(strApi);
			}
			break;
		}

		switch (s_api.auth(api)) {
		default:
			break;
		}

		/**
		 * 发送请求，得到返回数据
		 */

		response = null;
		try {
			// Any exception from sending is logged and turned into a null return.
			response = request.send();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Same lookup and method selection as the four-argument request, without the extra arguments
	 * and without the cache log line.
	 */
	public IgnitedHttpResponse request(int api, List<ApiParam<?>> params)
			throws UnsupportedEncodingException, ConnectException {

		if (!getNetworkState()) {
			return (IgnitedHttpResponse) null;
		}

		String strApi = s_api.url(api);

		IgnitedHttpRequest request = null;

		switch (s_api.type(api)) {
		case 1: // GET
			StringBuilder buffer = new StringBuilder(strApi);
			if (null != params && !params.isEmpty()) {
				buffer.append("?").append(URLEncodedUtils.format(params, HTTP.UTF_8));
			}
			String url = buffer.toString();
			MSLog.d("mosheng", String.format("http_get: %s", url));
			request = s_http.get(url);
			break;
		case 2: // POST
			MSLog.d("mosheng", String.format("http_post: %s", strApi));
			if (null != params && !params.isEmpty()) {
				UrlEncodedFormEntity payload = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				payload.setContentType("application/x-www-form-urlencoded; charset=UTF-8 ");
				request = s_http.post(strApi, payload);
			} else {
				request = s_http.post(strApi);
			}
			break;
		}

		switch (s_api.auth(api)) {
		default:
			break;
		}

		IgnitedHttpResponse response = null;
		try {
			response = request.send();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Sends the file as a multipart part named key, followed by each parameter as a UTF-8 text
	 * part built from its value's toString.
	 */
	public IgnitedHttpResponse upload(int api, List<ApiParam<?>> params,
			String key, String file) throws UnsupportedEncodingException,
			ConnectException {

		if (!getNetworkState()) {
			return (IgnitedHttpResponse) null;
		}

		String strApi = s_api.url(api);

		IgnitedHttpRequest request = null;

		MSLog.d("mosheng", String.format("http_post: %s", strApi));
		MultipartEntity entity = new MultipartEntity();

		FileBody fileBody = new FileBody(new File(file));
		entity.addPart(key, fileBody);
		
		if (null != params && !params.isEmpty()) {
			for (ApiParam<?> param:params){
				entity.addPart(param.name, new StringBody(param.value.toString(), Charset.forName(HTTP.UTF_8)));
			}
		}
		
		// Timing starts just before the request is built; the elapsed time is logged only when
		// sending throws.
		startTime = System.currentTimeMillis();
		request = s_http.post(strApi, entity);

		switch (s_api.auth(api)) {
		default:
			break;
		}

		IgnitedHttpResponse response = null;
		try {
			response = request.send();
		} catch (Exception e) {
			e.printStackTrace();
			endTime = System.currentTimeMillis();
			MSLog.i("mosheng", "upload file time = " + (endTime - startTime));
		}

		return response;
	}
	
	/**
	 * Like the single-file upload, but adds two file parts and uses browser-compatible multipart
	 * mode.
	 */
	public IgnitedHttpResponse upload(int api, List<ApiParam<?>> params,
			String key1, String file1, String key2, String file2) throws UnsupportedEncodingException,
			ConnectException {

		if (!getNetworkState()) {
			return (IgnitedHttpResponse) null;
		}

		String strApi = s_api.url(api);

		IgnitedHttpRequest request = null;

		MSLog.d("l99", String.format("http_post: %s", strApi));
		// Browser-compatible mode writes part headers the way web browsers do, unlike the strict
		// default mode used by the single-file upload.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		FileBody fileBody1 = new FileBody(new File(file1));
		FileBody fileBody2 = new FileBody(new File(file2));
		entity.addPart(key1, fileBody1);
		entity.addPart(key2, fileBody2);
		if (null != params && !params.isEmpty()) {
			for (ApiParam<?> param:params){
				entity.addPart(param.name, new StringBody(param.value.toString(), Charset.forName(HTTP.UTF_8)));
			}
		}
		
		startTime = System.currentTimeMillis();
		request = s_http.post(strApi, entity);

		switch (s_api.auth(api)) {
		default:
			break;
		}

		IgnitedHttpResponse response = null;
		try {
			// As in the other methods, a failed send yields null rather than an exception.
			response = request.send();
		} catch (Exception e) {
			e.printStackTrace();
			endTime = System.currentTimeMillis();
			MSLog.i("mosheng", "upload file time = " + (endTime - startTime));
		}

		return response;
	}
}
