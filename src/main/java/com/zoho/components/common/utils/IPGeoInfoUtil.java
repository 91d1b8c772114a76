/*
 * Looks up geolocation data for an IP address with an HTTP GET and reduces the result to a country
 * code. The host is read once from CommonConstants when the class loads. The getIPInfo overloads
 * validate the address with IPUtil, build the request URL and parse the response body through
 * JSONUtil, and the getIPCtryCode overloads call them and fall back to UNKNOWN_CTRY. An invalid
 * address returns null before any request is made, a missing host raises StopProcessingException
 * to the caller, and any other failure is logged and becomes null or the fallback.
 */
package com.zoho.components.common.utils;

import com.zoho.components.common.constants.CommonConstants;
import com.zoho.components.common.exception.StopProcessingException;
import com.zoho.components.common.logger.Level;
import com.zoho.components.common.logger.LoggerUtil;
import com.zoho.components.httpclient.HttpGetClient;

import org.json.JSONObject;

public class IPGeoInfoUtil {
	public static final String UNKNOWN_CTRY = "Others";
	private static final String IP2LOCATION_HOST = CommonConstants.getIPLocationHost();
	/**
	 * The address is appended directly after ip=, so any further parameter, such as service_name,
	 * has to come after it.
	 */
	private static final String URLPATH = "/getipinfo?type=json&kc=u&vc=n&reqparam=16383&ip=";
	
	@Deprecated
	public static JSONObject getIPInfo(String ipAddr) throws StopProcessingException {
		try {
			if(!IPUtil.isValidIPAddress(ipAddr)) {
				return null;
			}
			if(!AssertUtil.isValid(IP2LOCATION_HOST)) {
				// This is thrown inside the try and then rethrown by the first catch, so the
				// caller sees the missing configuration instead of a null result.
				throw new StopProcessingException("IP2Location Host not present");
			}
			String reqUrl = IP2LOCATION_HOST + URLPATH + ipAddr;
			LoggerUtil.log(IPGeoInfoUtil.class, "getIPInfo", Level.INFO, "RequestURI : {0}", reqUrl);
			HttpGetClient httpClient = HttpGetClient.getInstance(reqUrl);
			String response = httpClient.getHttpResponse().getResponse();
			// A null body, or one that is not a JSON object, gives null here rather than an
			// exception.
			return JSONUtil.getAsJSONObject(response);
		} catch(StopProcessingException e) {
			throw e;
		} catch(Exception e) {
			LoggerUtil.logPlusDMail(IPGeoInfoUtil.class, "getIPInfo", Level.WARNING, e, ipAddr);
			return null;
		}
	}
	
	public static JSONObject getIPInfo(String ipAddr, String serviceName) throws StopProcessingException {
		try {
			if(!IPUtil.isValidIPAddress(ipAddr)) {
				return null;
			}
			if(!AssertUtil.isValid(IP2LOCATION_HOST)) {
				throw new StopProcessingException("IP2Location Host not present");
			}
			// The request matches the one-argument overload with service_name added after the
			// address; a null serviceName is concatenated as the text null.
			String reqUrl = IP2LOCATION_HOST + URLPATH + ipAddr + "&service_name="+serviceName;
			LoggerUtil.log(IPGeoInfoUtil.class, "getIPInfo", Level.INFO, "RequestURI : {0}", reqUrl);
			HttpGetClient httpClient = HttpGetClient.getInstance(reqUrl);
			String response = httpClient.getHttpResponse().getResponse();
			return JSONUtil.getAsJSONObject(response);
		} catch(StopProcessingException e) {
			throw e;
		} catch(Exception e) {
			LoggerUtil.logPlusDMail(IPGeoInfoUtil.class, "getIPInfo", Level.WARNING, e, ipAddr);
			return null;
		}
	}
	
	@Deprecated
	public static String getIPCtryCode(String ipAddr) throws StopProcessingException {
		String ctryCode = UNKNOWN_CTRY;
		try {
			// An invalid address or a failed lookup gives null, which isValidJson rejects, so the
			// method returns Others; an object with no keys is rejected the same way.
			JSONObject ipInfo = getIPInfo(ipAddr);
			if(!JSONUtil.isValidJson(ipInfo)) {
				return ctryCode;
			}
			ctryCode = JSONUtil.getString(ipInfo, "COUNTRY_CODE");
			return "-".equals(ctryCode) ? UNKNOWN_CTRY : ctryCode;
		} catch(StopProcessingException e) {
			throw e;
		} catch(Exception e) {
			LoggerUtil.logPlusDMail(IPGeoInfoUtil.class, "getIPCtryCode", Level.WARNING, e, ipAddr);
			return ctryCode;
		}
	}
	
	public static String getIPCtryCode(String ipAddr, String serviceName) throws StopProcessingException {
		String ctryCode = UNKNOWN_CTRY;
		try {
			JSONObject ipInfo = getIPInfo(ipAddr,serviceName);
			if(!JSONUtil.isValidJson(ipInfo)) {
				return ctryCode;
			}
			ctryCode = JSONUtil.getString(ipInfo, "COUNTRY_CODE");
			// A missing COUNTRY_CODE key, read as null, and "-" are both mapped to Others.
			return ctryCode == null || "-".equals(ctryCode) ? UNKNOWN_CTRY : ctryCode;
		} catch(StopProcessingException e) {
			throw e;
		} catch(Exception e) {
			LoggerUtil.logPlusDMail(IPGeoInfoUtil.class, "getIPCtryCode", Level.WARNING, e, ipAddr);
			return ctryCode;
		}
	}

}
