package com.zoho.components.httpclient;

import com.zoho.components.common.logger.Level;
import com.zoho.components.common.logger.LoggerUtil;
import com.zoho.components.common.utils.AssertUtil;
import com.zoho.components.httpclient.constants.HttpResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>
 * Each new instance contains
 * <ul>
 * <li>URL of its own</li>
 * <li>Query Parameters (as an optional)</li>
 * <li>Headers (as an optional)</li>
 * <li>form Parameters (as an optional)</li>
 * <li>Request/Entity body (as an optional)</li>
 * </ul>
 *
 */
public class HttpPutClient {

  private String url;
  private Map<String, String> headers;
  private Map<String, String> queryParams;
  private Map<String, String> formParams;

  private Integer timeout;
  private TimeUnit timeoutUnit;


  private String bodyContent;

  /**
   * Instances are created only through getInstance. The URL may be null or empty here; it is
   * checked only when the request is built.
   */
  private HttpPutClient(String urlString) {
    this.url = urlString;
  }

  public static HttpPutClient getInstance(String urlString) {
    return new HttpPutClient(urlString);
  }

  /**
   * Pass headers as a Map
   *
   * @param headers
   */
  public void setHeaders(Map<String, String> headers) {
    this.headers = headers;
  }

  /**
   * Pass query parameters as a Map
   *
   * @param queryParams
   */
  public void setQueryParams(Map<String, String> queryParams) {
    this.queryParams = queryParams;
  }

  /**
   * Pass form parameters as Map
   *
   * @param formParams
   */
  public void setFormParams(Map<String, String> formParams) {
    this.formParams = formParams;
  }

  /**
   * Pass body content as a String
   *
   * @param bodyContent
   */
  public void setBodyContent(String bodyContent) {
    this.bodyContent = bodyContent;
  }

  public void setTimeout(Integer timeout) {
    this.timeout = timeout;
  }

  public void setTimeoutUnit(TimeUnit timeoutUnit) {
    this.timeoutUnit = timeoutUnit;
  }

  /**
   * Check {@link AssertUtil#isValid(String)} , if invalid {@link Exception} will
   * thrown A valid URL will get query, form parameters and headers attached to
   * itself, for form parameters PUT method will be used.
   *
   * @return {@link HttpResult} instance on success operation.
   *
   * @throws Exception on Exceptional situation
   */
  public HttpResult getHttpResponse() throws Exception {
    // An empty or invalid URL fails before any request object is created, and in this variant the
    // exception reaches the caller.
    if (!AssertUtil.isValid(this.url)) {
      throw new Exception("Request URL cannot be empty");
    }

    if (AssertUtil.isValidMap(queryParams)) {
      // The merged URL is stored back into this.url, so a later call on the same instance starts
      // from it rather than from the URL given to getInstance.
      this.url = HTTPClient.constructUrlWithQueryParams(this.url,
          this.queryParams);
    }

    HttpPut request = new HttpPut(url);
    // Headers
    if (AssertUtil.isValidMap(this.headers)) {
      for (String key : this.headers.keySet()) {
        // addHeader appends rather than replaces, so each map entry becomes its own header line.
        request.addHeader(key, this.headers.get(key));
      }
    }
    // form parameters
    if (AssertUtil.isValidMap(this.formParams)) {
      List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
      for (String key : this.formParams.keySet()) {
        urlParameters
            .add(new BasicNameValuePair(key, this.formParams.get(key)));
      }
      // Form parameters are sent as an application/x-www-form-urlencoded body encoded in UTF-8.
      request.setEntity(new UrlEncodedFormEntity(urlParameters, Consts.UTF_8));
    }

    if (AssertUtil.isValid(this.bodyContent)) {
      // A request holds one entity, so non-empty body content replaces any form entity set above.
      request.setEntity(new StringEntity(bodyContent, Consts.UTF_8));
    }

    // The timeout follows timeoutUnit, with null meaning seconds.
    CloseableHttpClient closeableHttpClient = HTTPClient
        .getCloseableHttpClient(this.timeout, this.timeoutUnit);

    try {
      HttpResponse response = closeableHttpClient.execute(request);
      // Each call gets a fresh result. An IOException from setHttpResponse propagates to the caller.
      HttpResult httpResult = HttpResult.getInstance();
      httpResult.setHttpResponse(response);
      return httpResult;
    } finally {
      // The result holds the buffered body, so the client and its connections are released.
      HttpClientUtils.closeQuietly(closeableHttpClient);
    }
  }

  /**
   * Executes the request through the given proxy.
   *
   * @param proxyIP
   * @param proxyPort
   * @param proxyUserName
   * @param proxySecret
   * @return {@link HttpResult} : instance, if failed to fetch, it will be an
   *         empty object
   */
  public HttpResult getHttpResponse(String proxyIP, int proxyPort,
      String proxyUserName, String proxySecret) {
    // Created before the try so that a failure still returns an object, whose status code is -1
    // and whose isSuccess is false.
    HttpResult httpResult = HttpResult.getInstance();
    CloseableHttpClient closeableHttpClient = null;
    try {
      if (!AssertUtil.isValid(this.url)) {
        throw new Exception("Request URL cannot be empty");
      }

      if (AssertUtil.isValidMap(queryParams)) {
        this.url = HTTPClient.constructUrlWithQueryParams(this.url,
            this.queryParams);
      }

      HttpPut request = new HttpPut(url);
      // Headers
      if (AssertUtil.isValidMap(this.headers)) {
        for (String key : this.headers.keySet()) {
          request.addHeader(key, this.headers.get(key));
        }
      }
      // form parameters
      if (AssertUtil.isValidMap(this.formParams)) {
        List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
        for (String key : this.formParams.keySet()) {
          urlParameters
              .add(new BasicNameValuePair(key, this.formParams.get(key)));
        }
        request
            .setEntity(new UrlEncodedFormEntity(urlParameters, Consts.UTF_8));
      }
      if (AssertUtil.isValid(this.bodyContent)) {
        request.setEntity(new StringEntity(bodyContent, Consts.UTF_8));
      }

      //Create http client with specified configuration
      closeableHttpClient = HTTPClient
          .getCloseableHttpClient(
          this.timeout, this.timeoutUnit, proxyIP, proxyPort, proxyUserName,
          proxySecret);

      //Execute the request
      HttpResponse response = closeableHttpClient.execute(request);

      //Set the response in httpResult instance for future use
      httpResult.setHttpResponse(response);
    } catch (Exception e) {
      // Every failure, including an invalid URL, is logged and not rethrown, so callers must check
      // isSuccess or the status code.
      LoggerUtil.log(HttpPutClient.class, "getHttpResponse", Level.SEVERE,
          "ERR_FETCHING_HTTP_RESULT_VIA_PROXY::: " + this.url, e);
    } finally {
      HttpClientUtils.closeQuietly(closeableHttpClient);
    }
    return httpResult;
  }

}
