/*
 * Static wrappers over Apache HttpClient: each call builds its request, runs it on a new
 * DefaultHttpClient, and turns any exception into a logged null. httpGet and the form posts return
 * the raw response for the caller to check and consume, while upLoadFileImage reads the body
 * itself. post flattens a BaseHTTPRequest's parameter map into the parallel key and value lists
 * httpPost expects.
 */
package com.cylalix.ic.network;

import com.cylalix.ic.network.request.BaseHTTPRequest;
import com.cylalix.ic.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP calls; run them off the main thread. A call that gets no response returns null.
 */
public class HttpClientUtil {

	private static HttpResponse execute(HttpUriRequest request) {
		try {
			// A fresh client per call, so no cookies or pooled connections carry over from one
			// call to the next.
			return new DefaultHttpClient().execute(request);
		} catch (Exception e) {
			LogUtil.e(request.getURI() + " " + e);
			return null;
		}
	}

	public static HttpResponse httpGet(String url) {
		return execute(new HttpGet(url));
	}

	/**
	 * Posts the keys and values, paired by index, as a UTF-8 form.
	 */
	public static HttpResponse httpPost(String url, List<String> keys, List<String> values) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// values must hold at least as many entries as keys: a shorter list throws
		// IndexOutOfBoundsException before any request is sent, and extra values are ignored.
		for (int i = 0; i < keys.size(); i++) {
			pairs.add(new BasicNameValuePair(keys.get(i), values.get(i)));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, org.apache.http.Consts.UTF_8));
		return execute(post);
	}

	public static HttpResponse post(BaseHTTPRequest request) {
		List<String> keys = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		// The map's iteration order becomes the form order, which for BaseHTTPRequest is insertion
		// order.
		for (Map.Entry<String, String> param : request.getParams().entrySet()) {
			keys.add(param.getKey());
			values.add(param.getValue());
		}
		return httpPost(request.getUrl(), keys, values);
	}

	/**
	 * Posts the file as the multipart field "file" and returns the reply body, or "" when no
	 * reply came.
	 */
	public static String upLoadFileImage(String url, File file) {
		HttpPost post = new HttpPost(url);
		post.setEntity(MultipartEntityBuilder.create().addBinaryBody("file", file).build());
		HttpResponse response = execute(post);
		if (response == null) {
			return "";
		}
		try {
			// UTF-8 is used only when the response names no charset of its own.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			LogUtil.e(e.toString());
			return "";
		}
	}
}
