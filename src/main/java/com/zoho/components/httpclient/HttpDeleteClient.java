/*
 * Sends an HTTP DELETE to a URL set at creation and wraps the response in an HttpResult. An
 * instance comes from getInstance. Query parameters, headers and timeout are set through setters
 * before one of the two getHttpResponse calls. Each call builds its own client through HTTPClient
 * and closes it before returning. The direct variant throws on failure. The proxy variant logs the
 * failure and returns a result with no response.
 */
package com.zoho.components.httpclient;

import com.zoho.components.common.logger.Level;
import com.zoho.components.common.logger.LoggerUtil;
import com.zoho.components.common.utils.AssertUtil;
import com.zoho.components.httpclient.constants.HttpResult;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.CloseableHttpClient;

public class HttpDeleteClient {

	private String url;
	private Map<String, String>queryParams;
	private Map<String, String> headers;
	/**
	 * A null timeout means no custom timeouts. A null timeoutUnit means the value is read as
	 * seconds.
	 */
	private Integer timeout;
	private TimeUnit timeoutUnit;

	private HttpDeleteClient(String url) {
		this.url = url;
	}
	
	public static HttpDeleteClient getInstance(String url) {
		return new HttpDeleteClient(url);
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
	 * An empty URL throws before any client is built. Failures from execute propagate to the
	 * caller after the finally block has closed the client.
	 */
	public HttpResult getHttpResponse() throws Exception {
		if (!AssertUtil.isValid(url)) {
			throw new Exception("Request URL cannot be empty");
		}
		CloseableHttpClient httpClient = HTTPClient.getCloseableHttpClient(timeout, timeoutUnit);
		if (AssertUtil.isValidMap(queryParams)) {
			// This overwrites the url field, so a second call on the same instance appends the
			// parameters again. For example, "h/p" becomes "h/p?a=1" and then "h/p?a=1&a=1".
			url = HTTPClient.constructUrlWithQueryParams(url, queryParams);
		}
		HttpDelete httpDelete = new HttpDelete(url);
		if (AssertUtil.isValidMap(headers)) {
			for (String name : headers.keySet()) {
				httpDelete.addHeader(name, headers.get(name));
			}
		}
		try {
			HttpResponse response = httpClient.execute(httpDelete);
			HttpResult httpResult = HttpResult.getInstance();
			httpResult.setHttpResponse(response);
			
			return httpResult;
		} finally {
			// The result holds the buffered body, so the client and its connections are released.
			HttpClientUtils.closeQuietly(httpClient);
		}
	}
	
	/**
	 * Catches every exception, including the empty-URL one, and logs it at SEVERE with the URL. It
	 * returns the result anyway, which then has no response set.
	 */
	public HttpResult getHttpResponse(String proxyip, int port,
			String username, String password){
		HttpResult httpResult = HttpResult.getInstance();
		CloseableHttpClient httpClient = null;
		try {
			if(!AssertUtil.isValid(url)) {
				throw new Exception("Request URL cannot be empty");
			} 
			httpClient = HTTPClient.getCloseableHttpClient(timeout, timeoutUnit, proxyip, port, username, password);
			
			if(AssertUtil.isValidMap(queryParams)) {
				url = HTTPClient.constructUrlWithQueryParams(url, queryParams);
			}
			HttpDelete httpDelete = new HttpDelete(url);

			if(AssertUtil.isValidMap(headers)) {
				for (String name : headers.keySet()) {
					httpDelete.addHeader(name, headers.get(name));
				}
			}
			
			HttpResponse response = httpClient.execute(httpDelete);
			httpResult.setHttpResponse(response);
		} catch (Exception e) {
			LoggerUtil.log(HttpDeleteClient.class, "getHttpResponse", Level.SEVERE,
					"ERR_FETCHING_HTTP_RESULT_VIA_PROXY::: " + url, e);
		} finally {
			// closeQuietly skips a null client, which is the case when the URL check fails before
			// the client is created.
			HttpClientUtils.closeQuietly(httpClient);
		}
		return httpResult;
	}
}
