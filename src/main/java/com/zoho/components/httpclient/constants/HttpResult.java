package com.zoho.components.httpclient.constants;

import com.zoho.components.httpclient.HTTPClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * Holds one executed response. Its values are read in setHttpResponse, and the getters return
 * those stored values.
 */
public class HttpResult {
    private Integer statusCode;
    private String response;
    private HttpResponse httpResponse;
    private InputStreamReader reader;
    private InputStream inputStream;

    private HttpResult() {

    }

    public static HttpResult getInstance() {
        return new HttpResult();
    }

    /**
     * Sets the http response and fetches inputstream reader , inputstream , http status code and http response inside the HttpResult instance for future use
     *
     * @param httpResponse - HttpResponse instance sets inside the current instance of HttpResult
     * @throws UnsupportedOperationException - if fetching the response values fails
     * @throws IOException                   - if fetching the response values fails
     */
    public void setHttpResponse(HttpResponse httpResponse)
            throws UnsupportedOperationException, IOException {
        this.httpResponse = httpResponse;
        // The entity is buffered first, so that the body text, the reader and the stream each read
        // the whole body. Status, text, reader and stream are taken in this order; if one step
        // throws, the fields after it stay unset.
        if (httpResponse != null && httpResponse.getEntity() != null) {
            httpResponse.setEntity(new BufferedHttpEntity(httpResponse.getEntity()));
        }
        this.statusCode = HTTPClient.getHttpStatusCode(httpResponse);
        this.response = HTTPClient.getHttpResponse(httpResponse);
        this.reader = HTTPClient.getInputStreamReader(httpResponse);
        this.inputStream = HTTPClient.getInputStream(httpResponse);
    }

    /**
     * @return http status code after executing http method, or -1 if it is not set
     */
    public int getStatusCode() {
        // A missing status, for example when setHttpResponse never ran, reads as -1 instead of
        // failing on unboxing.
        return statusCode != null ? statusCode : -1;
    }

    /**
     * @return http response after executing http method
     */
    public String getResponse() {
        return this.response;
    }

    /**
     * @return isSuccess based on the statusCode
     */
    public boolean isSuccess() {
        // Only 2xx counts as success: 200 and 204 pass, while 301 and 404 do not. An unset status
        // is never a success.
        return statusCode != null && statusCode >= 200 && statusCode < 300;
    }

    /**
     * @return httpResponse after executing http method
     */
    public HttpResponse getHttpResponse() {
        return this.httpResponse;
    }

    /**
     * @return InputStreamReader from the httpResponse
     */
    public InputStreamReader getInputStreamReader() {
        return this.reader;
    }

    /**
     * @return Inputstream from the httpResponse
     */
    public InputStream getInputStream() {
        return this.inputStream;
    }

    /**
     * @return HttpResult instance as String by concatinating with its class variable values
     */
    @Override
    public String toString() {
        // The reader, stream and raw response object are left out of the text form.
        return "HttpResult [statusCode=" + statusCode + ", response="
                + response + "]";
    }
}
