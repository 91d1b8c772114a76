/*
 * Sends HTTP POST requests to a URL set at creation. The body is a UTF-8 form, a raw string, or a
 * multipart form with one file part, and the response is wrapped in an HttpResult. An instance
 * comes from getInstance. Setters supply headers, query parameters, form parameters, body text and
 * timeout. Then getHttpResponse, its proxy overload or getMultiPartResponse sends the request.
 * Each send builds a client through HTTPClient and closes it before returning. The direct and
 * multipart methods throw on failure. The proxy overload logs the failure and returns a result
 * with no response.
 */
package com.zoho.components.httpclient;

import com.zoho.components.common.logger.Level;
import com.zoho.components.common.logger.LoggerUtil;
import com.zoho.components.common.utils.AssertUtil;
import com.zoho.components.httpclient.constants.HttpResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostClient {

	private String url;
	private Map<String, String>headers;
	private Map<String, String>queryParams;
	private Map<String, String>formParams;
	private Integer timeout;
	/**
	 * A null unit means the timeout is read as seconds.
	 */
	private TimeUnit timeoutUnit;
	/**
	 * When both formParams and bodyContent are set, getHttpResponse and its proxy overload send
	 * bodyContent, because its entity is set last and replaces the form entity.
	 */
	private String bodyContent;

	private HttpPostClient(String url) {
		this.url = url;
	}
	
	public static HttpPostClient getInstance(String url) {
		return new HttpPostClient(url);
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public void setQueryParams(Map<String, String> queryParams) {
		this.queryParams = queryParams;
	}

	public void setFormParams(Map<String, String> formParams) {
		this.formParams = formParams;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}
	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}
	
	public void setTimeoutUnit(TimeUnit timeUnit) {
		this.timeoutUnit = timeUnit;
	}

	/**
	 * The request is fully built before the client is created, so a bad URL or a
	 * parameter-encoding failure throws without opening a client.
	 */
	public HttpResult getHttpResponse() throws Exception {

		if (!AssertUtil.isValid(url)) {
			throw new Exception("Request URL cannot be empty");
		}

		if (AssertUtil.isValidMap(queryParams)) {
			// This overwrites url, so a repeated call on the same instance appends the parameters
			// again. For example, "h/p?a=1" becomes "h/p?a=1&a=1".
			url = HTTPClient.constructUrlWithQueryParams(url, queryParams);
		}
		HttpPost httpPost = new HttpPost(url);

		if (AssertUtil.isValidMap(headers)) {
			for (String name : headers.keySet()) {
				httpPost.addHeader(name, headers.get(name));
			}
		}

		if (AssertUtil.isValidMap(formParams)) {
			List<NameValuePair> formParameters = new ArrayList<>();
			for (String strFormParam : formParams.keySet()) {
				formParameters.add(new BasicNameValuePair(strFormParam,
						formParams.get(strFormParam)));
			}
			// The form entity percent-encodes each pair as UTF-8 and is labelled
			// application/x-www-form-urlencoded.
			httpPost.setEntity(new UrlEncodedFormEntity(formParameters,
					Consts.UTF_8));
		}

		// This replaces any form entity set above. The body is labelled text/plain in UTF-8 unless
		// the headers already carry a Content-Type, which then takes precedence.
		if (AssertUtil.isValid(bodyContent)) {
			StringEntity entityString = new StringEntity(bodyContent,
					Consts.UTF_8);
			httpPost.setEntity(entityString);
		}

		CloseableHttpClient httpClient = HTTPClient.getCloseableHttpClient(timeout, timeoutUnit);
		try {
			HttpResponse response = httpClient.execute(httpPost);
			HttpResult httpResult = HttpResult.getInstance();
			httpResult.setHttpResponse(response);
			
			return httpResult;
		} finally {
			// The result holds the buffered body, so the client and its connections are released.
			HttpClientUtils.closeQuietly(httpClient);
		}
	}

	@SuppressWarnings("unused")
	private void printresponse(HttpResponse response)
			throws UnsupportedOperationException, IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getEntity().getContent()));
		StringBuilder builder = new StringBuilder();
		String line = "";
		while ((line = reader.readLine()) != null) {
			builder.append(line).append("\n");
		}
		LoggerUtil.log(HttpPostClient.class, "printresponse", Level.INFO, "httppost Result : Response " + builder.toString());
	}
	
	/**
	 * Builds a multipart body of text fields plus one file part and always sends it. The timeout
	 * follows timeoutUnit, with null meaning seconds. file must be non-null, since its name is
	 * read.
	 */
	public HttpResult getMultiPartResponse(File file, String fileParamName) throws Exception {
		if (!AssertUtil.isValid(url)) {
			throw new Exception("Request URL cannot be empty");
		}
		if (AssertUtil.isValidMap(queryParams)) {
			url = HTTPClient.constructUrlWithQueryParams(url, queryParams);
		}
		HttpPost httpPost = new HttpPost(url);

		if (AssertUtil.isValidMap(headers)) {
			for (String name : headers.keySet()) {
				httpPost.addHeader(name, headers.get(name));
			}
		}
		
		if (AssertUtil.isValid(bodyContent)) {
			StringEntity entityString = new StringEntity(bodyContent);
			httpPost.setEntity(entityString);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		if (AssertUtil.isValidMap(formParams)) {
			for (String strFormParam : formParams.keySet()) {
				// Each form entry becomes its own text part, in the map's key order.
				builder.addTextBody(strFormParam, formParams.get(strFormParam));
			}
		}
		// The file part is declared as application/octet-stream and uses the file's own name as its
		// filename.
		builder.addBinaryBody(fileParamName, file, ContentType.DEFAULT_BINARY, file.getName());
		// The built entity is multipart/form-data with a generated boundary.
		HttpEntity multiPart = builder.build();
		// setEntity keeps only the last entity given, so this multipart body is the one that is
		// sent.
		httpPost.setEntity(multiPart);
		
		
		// The client is created only after the entity is built, so a null file fails at getName
		// before any client exists.
		CloseableHttpClient httpClient = HTTPClient.getCloseableHttpClient(timeout, timeoutUnit);
		try {
			HttpResponse response = httpClient.execute(httpPost);
			HttpResult httpResult = HttpResult.getInstance();
			httpResult.setHttpResponse(response);
			return httpResult;
		} finally {
			HttpClientUtils.closeQuietly(httpClient);
		}
	}
	
	/**
	 * Catches every exception, logs it at SEVERE with the URL, and returns the result, which then
	 * has no response. Form and body handling matches getHttpResponse() above.
	 */
	public HttpResult getHttpResponse(String proxyip, int port,
			String username, String password){
		HttpResult httpResult = HttpResult.getInstance();
		CloseableHttpClient httpClient = null;
		try {
			if(!AssertUtil.isValid(url)) {
				throw new Exception("Request URL cannot be empty");
			} 

			if(AssertUtil.isValidMap(queryParams)) {
				url = HTTPClient.constructUrlWithQueryParams(url, queryParams);
			}
			HttpPost httpPost = new HttpPost(url);

			if(AssertUtil.isValidMap(headers)) {
				for (String name : headers.keySet()) {
					httpPost.addHeader(name, headers.get(name));
				}
			}

			if(AssertUtil.isValidMap(formParams)) {
				List<NameValuePair> formParameters = new ArrayList<>();
				for (String strFormParam : formParams.keySet()) {
					formParameters.add(new BasicNameValuePair(strFormParam,
							formParams.get(strFormParam)));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(formParameters,
						Consts.UTF_8));
			}

			if (AssertUtil.isValid(bodyContent)) {
				StringEntity entityString = new StringEntity(bodyContent,
						Consts.UTF_8);
				httpPost.setEntity(entityString);
			}

			// The client is created after the request is built, so a failure before this line
			// leaves httpClient null, and closeQuietly skips it.
			httpClient = HTTPClient.getCloseableHttpClient(timeout, timeoutUnit, proxyip, port, username, password);
			HttpResponse response = httpClient.execute(httpPost);
			httpResult.setHttpResponse(response);

		} catch (Exception e) {
			LoggerUtil.log(HttpPostClient.class, "getHttpResponse", Level.SEVERE,
					"ERR_FETCHING_HTTP_RESULT_VIA_PROXY::: " + url, e);
		} finally {
			HttpClientUtils.closeQuietly(httpClient);
		}
		return httpResult;
	}

	@Override
	public String toString() {
		// timeoutUnit is not included, so the same timeout value prints the same whatever its
		// unit.
		return "HttpPostClient [url=" + url + ", headers=" + headers
				+ ", queryParams=" + queryParams + ", formParams=" + formParams
				+ ", timeout=" + timeout + ", bodyContent=" + bodyContent + "]";
	}
}
