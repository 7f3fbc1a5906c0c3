/*
 * Shares one default Apache HttpClient for every call: doPost and doGet only add parameters or a
 * body, then execute adds headers, UTF-8 charset, request config and context, runs the request and
 * reads the body, closing the response so its connection returns to the pool. I/O failures become
 * an unchecked IllegalStateException.
 */
package com.lc.ibps.components.httpclient.http;

import com.lc.ibps.base.core.util.JacksonUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Sends UTF-8 requests and returns the response body, whatever the status. doPost sends a List of
 * NameValuePair or a Map as a form, anything else as JSON; doGet sends the map as the query.
 */
public final class ApacheHttpClient {

	private static final CloseableHttpClient CLIENT = HttpClients.createDefault();

	@SuppressWarnings("unchecked")
	public static String doPost(String url, Object params, RequestConfig config, HttpContext context, Map<String, String> headers) {
		RequestBuilder post = RequestBuilder.post(url);
		// Map is checked before List; any other value, beans included, becomes a JSON body.
		if (params instanceof Map) {
			((Map<String, String>) params).forEach(post::addParameter);
		} else if (params instanceof List) {
			post.addParameters(((List<NameValuePair>) params).toArray(new NameValuePair[0]));
		} else {
			post.setEntity(new StringEntity(JacksonUtil.toJson(params), ContentType.APPLICATION_JSON));
		}
		return execute(post, config, context, headers);
	}

	public static String doGet(String url, Map<String, String> params, RequestConfig config, HttpContext context, Map<String, String> headers) {
		RequestBuilder get = RequestBuilder.get(url);
		// params must not be null; each entry is appended to the URL's query.
		params.forEach(get::addParameter);
		return execute(get, config, context, headers);
	}

	private static String execute(RequestBuilder request, RequestConfig config, HttpContext context, Map<String, String> headers) {
		// headers must not be null, even when no header is needed.
		headers.forEach(request::addHeader);
		try (CloseableHttpResponse response = CLIENT.execute(request.setCharset(StandardCharsets.UTF_8).setConfig(config).build(), context)) {
			// A response without an entity makes EntityUtils throw IllegalArgumentException rather
			// than return null.
			return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds the request headers.
	 */
	public static class HearderBuilder {

		private final Map<String, String> headers = new LinkedHashMap<>();

		public static HearderBuilder create() {
			return new HearderBuilder();
		}

		/**
		 * A repeated name keeps only the last value; build returns the live map, so later calls to
		 * a still change it.
		 */
		public HearderBuilder a(String name, String value) {
			headers.put(name, value);
			return this;
		}

		public Map<String, String> build() {
			return headers;
		}
	}
}
