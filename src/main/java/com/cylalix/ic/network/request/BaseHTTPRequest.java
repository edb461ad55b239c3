/*
 * Base for form requests: subclasses add fields through putParam. Setting a key again replaces its
 * value but keeps its first position, and HttpClientUtil.post sends the fields in that order.
 */
package com.cylalix.ic.network.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to post: its URL and its form fields in the order they were set.
 */
public abstract class BaseHTTPRequest {

	private String url;
	private Map<String, String> params = new LinkedHashMap<String, String>();

	protected BaseHTTPRequest(String url) {
		this.url = url;
	}

	protected void putParam(String key, String value) {
		params.put(key, value);
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
