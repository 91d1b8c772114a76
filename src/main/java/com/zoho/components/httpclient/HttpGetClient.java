/*
 * Sends HTTP GET requests to a URL set at creation, either directly or through an authenticated
 * proxy, and wraps the response in an HttpResult. An instance comes from getInstance. Setters
 * supply optional query parameters, headers and timeout before a getHttpResponse call. Each call
 * builds its own client through HTTPClient and closes it in a finally block. Neither method
 * throws, so callers must check the returned result for a response.
 */
package com.zoho.components.httpclient;

import com.zoho.components.common.logger.Level;
import com.zoho.components.common.logger.LoggerUtil;
import com.zoho.components.common.utils.AssertUtil;
import com.zoho.components.httpclient.constants.HttpResult;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.CloseableHttpClient;

public class HttpGetClient {

	private String url;
	private Map<String, String>queryParams;
	private Map<String, String> headers;
	private Integer timeout;
	/**
	 * Null means seconds, both here and in the proxy overload.
	 */
	private TimeUnit timeoutUnit;

	private HttpGetClient(String url) {
		this.url = url;
	}
	
	public static HttpGetClient getInstance(String url) {
		return new HttpGetClient(url);
	}

	public void setQueryParams(Map<String, String> queryParams) {
		this.queryParams = queryParams;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}
	public void setTimeoutUnit(TimeUnit timeUnit) {
		this.timeoutUnit = timeUnit;
	}
	
	/**
	 * Never throws. Failures are logged at INFO and the returned result then has no response set.
	 * The timeout follows timeoutUnit, with null meaning seconds.
	 */
	public HttpResult getHttpResponse() {
		
		// The result is created before the try block, so it can still be returned when the request
		// fails.
		HttpResult httpResult = HttpResult.getInstance();
		CloseableHttpClient httpClient = null;
		try {
			if(!AssertUtil.isValid(url)) {
				throw new Exception("Request URL cannot be empty");
			} 
			// The client exists before the query parameters are applied, so a failure in
			// constructUrlWithQueryParams still reaches the finally block with a client to close.
			httpClient = HTTPClient.getCloseableHttpClient(timeout, timeoutUnit);
			
			if(AssertUtil.isValidMap(queryParams)) {
				// This overwrites url, so calling again on the same instance appends the
				// parameters a second time.
				url = HTTPClient.constructUrlWithQueryParams(url, queryParams);
			}
			HttpGet httpGet = new HttpGet(url);

			if(AssertUtil.isValidMap(headers)) {
				for (String name : headers.keySet()) {
					// Headers are added to a fresh request, so each map entry appears once.
					httpGet.addHeader(name, headers.get(name));
				}
			}
			
			HttpResponse response = httpClient.execute(httpGet);
			httpResult.setHttpResponse(response);
		} catch (Exception e) {
			LoggerUtil.log(HttpGetClient.class, "getHttpResponse", Level.INFO, "ERR_FETCHING_GET_CLIENT", e);
		} finally {
			// The result holds the buffered body, so the client and its connections are released.
			HttpClientUtils.closeQuietly(httpClient);
		}
		return httpResult;
	}

	/**
	 * Proxy variant that also never throws; failures are logged at SEVERE with the URL. Here
	 * timeoutUnit is honoured too, and a null unit means seconds.
	 */
	public HttpResult getHttpResponse(String proxyip, int port,
			String username, String password){
		// Created outside the try block, so a result is returned even when the URL check or the
		// proxy request fails.
		HttpResult httpResult = HttpResult.getInstance();
		CloseableHttpClient httpClient = null;
		try {
			if(!AssertUtil.isValid(url)) {
				throw new Exception("Request URL cannot be empty");
			} 
			// The credentials are registered only for this proxy's host and port.
			httpClient = HTTPClient.getCloseableHttpClient(timeout, timeoutUnit, proxyip, port, username, password);
			
			if(AssertUtil.isValidMap(queryParams)) {
				url = HTTPClient.constructUrlWithQueryParams(url, queryParams);
			}
			HttpGet httpGet = new HttpGet(url);

			if(AssertUtil.isValidMap(headers)) {
				for (String name : headers.keySet()) {
					httpGet.addHeader(name, headers.get(name));
				}
			}
			
			HttpResponse response = httpClient.execute(httpGet);
			httpResult.setHttpResponse(response);
		} catch (Exception e) {
			// The logged url already includes any query parameters that were appended before the
			// failure.
			LoggerUtil.log(HttpGetClient.class, "getHttpResponse", Level.SEVERE,
					"ERR_FETCHING_HTTP_RESULT_VIA_PROXY::::: " + url, e);
		} finally {
			// closeQuietly skips a null client, which happens when the URL check throws first.
			HttpClientUtils.closeQuietly(httpClient);
		}
		return httpResult;
	}
}
