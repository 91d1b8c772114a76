/*
 * Static helpers used by the GET, POST and DELETE request classes. They build Apache HttpClient
 * instances with optional uniform timeouts and an optional authenticated proxy, read a response
 * entity as a string, reader or stream, read the status code, and append URL-encoded query
 * parameters to a URL. The built clients keep no state between calls. The request classes here
 * create one client per request and close it afterwards.
 */
package com.zoho.components.httpclient;

import com.zoho.components.common.joda.constants.JodaTimeApiConstants;
import com.zoho.components.common.utils.AssertUtil;
import com.zoho.components.common.utils.JavaIOUtils;
import com.zoho.security.api.wrapper.ZipInputStreamWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;

public class HTTPClient {
	
	/**
	 * Reads the timeout in seconds.
	 */
	public static CloseableHttpClient getCloseableHttpClient(Integer timeout) {
		return getCloseableHttpClient(timeout, TimeUnit.SECONDS);
	}
	
	public static CloseableHttpClient getCloseableHttpClient(Integer timeout, TimeUnit timeUnit) {
		
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
        // The builder takes proxy, SSL and similar settings from the standard JVM system
        // properties.
        clientBuilder = clientBuilder.useSystemProperties();
        
		// A null timeout leaves the library's default request config in place.
		if(timeout != null) {
            int timeOutMilliSecs =  timeout;
            // Only a null unit or SECONDS is converted. Any other unit, MINUTES included, is used
            // as if it were already milliseconds. For example, 30 with SECONDS becomes 30 *
            // MILLIS_PER_SECOND, while 30 with MINUTES stays 30. The product is int arithmetic, so
            // very large second values wrap around.
            if(timeUnit == null || timeUnit.equals(TimeUnit.SECONDS)) {
            	timeOutMilliSecs =  timeOutMilliSecs * JodaTimeApiConstants.MILLIS_PER_SECOND;
            }
            
            // One millisecond value is applied to three timeouts: connecting, waiting for a pooled
            // connection, and socket read inactivity.
            RequestConfig.Builder configBuilder = RequestConfig.custom();
            configBuilder = configBuilder.setConnectTimeout(timeOutMilliSecs);
            configBuilder = configBuilder.setConnectionRequestTimeout(timeOutMilliSecs);
            configBuilder = configBuilder.setSocketTimeout(timeOutMilliSecs);
            RequestConfig requestConfig  = configBuilder.build();
            clientBuilder = clientBuilder.setDefaultRequestConfig(requestConfig);
        }
		
		 return clientBuilder.build();
	}
	
	/**
	 * Reads the whole entity into a String. It decodes with the charset named by the entity's
	 * content type, or with the platform default charset when that type names none.
	 */
	public static String getHttpResponse (HttpResponse response) throws UnsupportedOperationException, IOException  {
		
		// A missing response or a response without an entity gives null, not an empty string.
		if(response == null || response.getEntity() == null) {
			return null;
		}
		ContentType contentType = ContentType.getOrDefault(response.getEntity());
		InputStreamReader reader = null;
		Charset charset = null;
		if(contentType != null) {
			charset = contentType.getCharset();
		}
		
		if(charset != null) {
			reader = new InputStreamReader(response.getEntity().getContent(), charset);
		} else {
			reader = new InputStreamReader(response.getEntity().getContent());
		}
		
		return JavaIOUtils.getContent(reader);
	}
	
	/**
	 * Returns null when there is no response. Otherwise it returns the code from the status line.
	 */
	public static Integer getHttpStatusCode (HttpResponse httpResponse) {
		if(httpResponse != null ) {
			return httpResponse.getStatusLine().getStatusCode();
		}
		return null;
	}
	
	/**
	 * Chooses the charset the same way as getHttpResponse but returns the open reader, which the
	 * caller must read and close.
	 */
	public static InputStreamReader getInputStreamReader (HttpResponse response) throws UnsupportedOperationException, IOException  {
		
		if(response == null || response.getEntity() == null) {
			return null;
		}
		ContentType contentType = ContentType.getOrDefault(response.getEntity());
		InputStreamReader reader = null;
		Charset charset = null;
		if(contentType != null) {
			charset = contentType.getCharset();
		}
		
		if(charset != null) {
			reader = new InputStreamReader(response.getEntity().getContent(), charset);
		} else {
			reader = new InputStreamReader(response.getEntity().getContent());
		}
		return reader;
	}
	
	/**
	 * Returns the raw, undecoded content stream, or null when there is no response or entity.
	 */
	public static InputStream getInputStream (HttpResponse response) throws UnsupportedOperationException, IOException  {
		
		if(response == null || response.getEntity() == null) {
			return null;
		}
		return response.getEntity().getContent();
	}
	
	/**
	 * There is no null check here, so a null response or entity throws NullPointerException.
	 */
	public static ZipInputStreamWrapper getZipInputStream (HttpResponse response) throws UnsupportedOperationException, IOException  {
		return new ZipInputStreamWrapper(response.getEntity().getContent());
	}
	
	/**
	 * Joins the map entries as name=value pairs separated by "&", in the map's key order. Values
	 * are encoded with JavaIOUtils.utf8Encode and names are left as they are. When the url or map
	 * fails the AssertUtil checks, the url is returned unchanged.
	 */
	public static String constructUrlWithQueryParams(String url, Map<String, String>queryParams) throws UnsupportedEncodingException {
		if(AssertUtil.isValid(url) && AssertUtil.isValidMap(queryParams)) {
			StringBuilder paramsBuilder = new StringBuilder();
			for (String paramName : queryParams.keySet()) {
				String paramValue = queryParams.get(paramName);
				if(paramsBuilder.length() > 0) {
					paramsBuilder.append("&");
				}
				paramsBuilder.append(paramName + "=" + JavaIOUtils.utf8Encode(paramValue));
			}
			// A URL that already has a query string gets the parameters after "&".
			url = url.endsWith("?") ? url : url + (url.contains("?") ? "&" : "?");
			// For example, "h/p" with {a=1} gives "h/p?a=1", "h/p?" gives "h/p?a=1", and "h/p?x=2"
			// gives "h/p?x=2&a=1".
			url = url + paramsBuilder.toString();
		}
		return  url;
	}
	
	/**
	 * Sends every request through the given proxy and registers the username and password for that
	 * proxy's scope in the client's credentials provider. The timeout is read as in the overload
	 * above: seconds when timeUnit is null or SECONDS.
	 */
	public static CloseableHttpClient getCloseableHttpClient(Integer timeout, TimeUnit timeUnit, String proxyip, int port,
			String username, String password) {

		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
		clientBuilder = clientBuilder.useSystemProperties();
		// HttpHost without a scheme means the proxy is reached over plain http on the given port.
		HttpHost proxy = new HttpHost(proxyip, port);
		DefaultProxyRoutePlanner route = new DefaultProxyRoutePlanner(proxy);

		CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		// The credentials are scoped to the proxy's host and port, so they are offered only to
		// that proxy.
		credentialsProvider.setCredentials(new AuthScope(proxy),
				new UsernamePasswordCredentials(username, password));

		AuthCache authCache = new BasicAuthCache();
		BasicScheme basicAuth = new BasicScheme();
		authCache.put(proxy, basicAuth);

		HttpClientContext context = HttpClientContext.create();
		context.setCredentialsProvider(credentialsProvider);
		context.setAuthCache(authCache);

		clientBuilder.setRoutePlanner(route);
		// Registering the provider on the builder lets the client answer the proxy's
		// authentication challenge with these credentials.
		clientBuilder.setDefaultCredentialsProvider(credentialsProvider);

		if (timeout != null) {
			int timeOutMilliSecs = timeout;
			// Same unit rule as the two-argument overload. A unit other than null or SECONDS is
			// taken as milliseconds.
			if (timeUnit == null || timeUnit.equals(TimeUnit.SECONDS)) {
				timeOutMilliSecs = timeOutMilliSecs * JodaTimeApiConstants.MILLIS_PER_SECOND;
			}

			RequestConfig.Builder configBuilder = RequestConfig.custom();
			configBuilder = configBuilder.setConnectTimeout(timeOutMilliSecs);
			configBuilder = configBuilder.setConnectionRequestTimeout(timeOutMilliSecs);
			configBuilder = configBuilder.setSocketTimeout(timeOutMilliSecs);
			RequestConfig requestConfig = configBuilder.build();
			clientBuilder = clientBuilder.setDefaultRequestConfig(requestConfig);
		}

		return clientBuilder.build();
	}
}
