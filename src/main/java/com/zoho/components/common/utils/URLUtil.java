package com.zoho.components.common.utils;

import com.zoho.components.common.constants.PatternConstants;
import com.zoho.components.common.logger.Level;
import com.zoho.components.common.logger.LoggerUtil;

import java.net.URL;
import java.util.Set;

/**
 * <p>
 * URLUtil is a class which have all functions related to urls.
 * </p>
 */
public class URLUtil {

	/**
	 * <p>
	 * cleanup the given url's (i.e.) removes the first protocol if any twice
	 * occurrence is available
	 * </p>
	 * <ul>
	 * <li>http://http://www.google.com will be converted to http://www.google.com
	 * </li>
	 * <li>http://https://www.google.com will be converted to https://www.google.com
	 * </li>
	 * </ul>
	 * 
	 * @param url
	 * @return {@link String} after remove the redundant url
	 */
	public static String cleanupUrl(String url) {
		if(url == null) {
			return null;
		}
		url = url.trim();
		if(url.matches("https?://#?https?://.*")) {
			int index = url.indexOf("http", 1);
			return url.substring(index);
		}
		return url;
	}

	/**
	 * <p>
	 * Removes the protocol from domain url
	 * </p>
	 * <p>
	 * <ul>
	 * <li>http://www.google.com will be converted to www.google.com</li>
	 * 
	 * </ul>
	 * </p>
	 * 
	 * @param url
	 * @return {@link String} after remove the protocol
	 */
	public static String removeDomainProtocol(String url) {
		if(AssertUtil.isValid(url)) {
			return url.replaceAll(PatternConstants.REGEX.HOST_PROTOCOL.getValue(), "");
		}
		else {
			return null;
		}
	}

	/**
	 * <p>
	 * Removes the universal domain from given uri
	 * </p>
	 * <p>
	 * <ul>
	 * <li>*.google.co will be converted to google.co</li>
	 * <li>*.sub.google.co will be converted to sub.google.co</li>
	 * </ul>
	 * </p>
	 * 
	 * @param uri
	 * @return {@link String} after removing the universal domain
	 */
	public static String removeUniversalDomain(String uri) {
		if(AssertUtil.isValid(uri)) {
			return uri.replaceAll(PatternConstants.REGEX.SUB_DOMAIN_START.getValue(), "");
		}else {
			return null;
		}
	}

	/**
	 * <p>
	 * removes the end slash at the end of url
	 * </p>
	 * <p>
	 * <ul>
	 * <li>http://www.google.com/ will be converted to http://www.google.com</li>
	 * </ul>
	 * </p>
	 * 
	 * @param uri
	 * @return {@link String} after removing the end slash
	 */
	public static String removeSlashAtUrlEnd(String uri) {
		if(AssertUtil.isValid(uri)) {
			return PatternConstants.PATTERN.END_SLASH.getPattern().matcher(uri).replaceAll("");
		}else {
			return null;
		}
	}

	/**
	 * * <p>
	 * method to remove domain suffix from url
	 * </p>
	 * <ul>
	 * <li>google.com will be converted to google</li>
	 * </ul>
	 * 
	 * @param uri
	 * @return {@link String} after removing the entended domain from url
	 */
	public static String removeDomainSuffixFromUrl(String uri) {
		if(AssertUtil.isValid(uri)) {
			return PatternConstants.PATTERN.DOMAIN_SUFFIX.getPattern().matcher(uri).replaceAll("");
		}
		else {
			return null;
		}
	}

	/**
	 * <p>
	 * Removes the port number from domain url
	 * </p>
	 * <ul>
	 * <li>https://codepen.io:7465 will be converted to https://codepen.io</li>
	 * <li>codepen.io:7465 will be converted to codepen.io</li>
	 * 
	 * </ul>
	 * 
	 * @param url
	 * @return {@link String} after removing the port number
	 */
	public static String removeDomainPortFromUrl(String url) {
		if(AssertUtil.isValid(url)) {
			// Strips every colon-digits run, not just the port, so "a.io:81/x:12" becomes
			// "a.io/x".
			return url.replaceAll(":[0-9]+", "");
		}else {
			return null;
		}
	}

	/**
	 * <p>
	 * Removes the user name from domain
	 * </p>
	 * <ul>
	 * <li>https://user@codepen.io will be converted to codepen.io</li>
	 * <li>https://user_name@subdomain.codepen.io will be converted to
	 * subdomain.codepen.io</li>
	 * 
	 * </ul>
	 * 
	 * @param domain
	 * @return {@link String} after remove username
	 */
	public static String removeUserNameFromDomain(String domain) {
		if(AssertUtil.isValid(domain)) {
			// With no "@", lastIndexOf gives -1 and the whole input comes back, protocol included.
			// Blank input is returned unchanged, not as null.
			return domain.substring(domain.lastIndexOf("@")+1);
		}
		return domain;
	}

	/**
	 * * <p>
	 * Method to remove domain prefix from url.
	 * </p>
	 * <ul>
	 * <li>https://user@codepen.io will be converted to user@codepen</li>
	 * <li>https://user_name@subdomain.codepen.io will be converted to
	 * user_name@subdomain</li>
	 * 
	 * </ul>
	 * 
	 * @param url
	 * @return {@link String} after removing the prefix
	 */
	public static String removeDomainPrefixFromUrl(String url) {
		if(AssertUtil.isValid(url)) {
			return PatternConstants.PATTERN.DOMAIN_START.getPattern().matcher(url).replaceAll("");
		}
		else {
			return null;
		}
	}

	/**
	 * <p>
	 * Remove all the query string after '?' in the given url
	 * </p>
	 * <ul>
	 * <li>http://site.example?q=query will be converted http://site.example</li>
	 * <li>http://site.example/?q=query will be converted http://site.example</li>
	 * 
	 * </ul>
	 * 
	 * @param url
	 * @return {@link String} after removing the query parameters
	 */
	public static String removeQueryParamsFromUrl(String url) {
		if(AssertUtil.isValid(url)) {
			// Drops an optional slash before the first "?" and everything after it, fragment
			// included. Blank input is returned unchanged.
			return url.replaceAll("\\/?\\?.*", "");
		}
		return url;
	}

	/**
	 * <p>
	 * check whether similar url available in the given list.
	 * </p>
	 * 
	 * @param urlSet
	 * @param url
	 * @return true if the url is available in the list
	 */
	public static boolean containsUrl(Set<String> urlSet, String url) {
		if(!AssertUtil.isValidSet(urlSet)) {
			return false;
		}
		// Matching uses isSameUrl, so entries that differ only by one trailing slash count as
		// equal.
		for (String urlEle:urlSet) {
			if(isSameUrl(urlEle, url)){
				return true;
			}
		}
		return false;
	}

	/**
	 * <p>
	 * Check whether the given url is same or not regardless of ending with slash
	 * (i.e.) check url1.equals(url2) or not regardless slash in endian.
	 * </p>
	 * 
	 * @param urlA
	 * @param urlB
	 * @return true if url's are same
	 */
	public static boolean isSameUrl(String urlA, String urlB) {
		// Null or blank on either side is never equal, even when both are null.
		if(!(AssertUtil.isValid(urlA) && AssertUtil.isValid(urlB))) {
			return false;
		}
		String tempA = urlA.trim(), tempB = urlB.trim();
		// Only one trailing slash is removed, and the comparison stays case-sensitive, so "a.io//"
		// and "a.io" differ.
		if(tempA.endsWith("/")) {
			tempA = tempA.substring(0, tempA.length()-1);
		}
		if(tempB.endsWith("/")) {
			tempB = tempB.substring(0, tempB.length()-1);
		}
		return tempA.equals(tempB);
	}

	/**
	 * This Method gives url path removing protocol from url
	 * 
	 * 
	 * @param url
	 * @return url without protocol
	 **/
	public static String getProtocolRemovedUrl(String url) {
		try {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			URL urlObj = new URL(url);
			return urlObj.getAuthority() + urlObj.getPath();
		} catch (Exception e) {
			// A null or unparseable url ends here and returns "", not null.
			LoggerUtil.log(URLUtil.class, "getProtocolRemovedUrl", Level.WARNING, "Exception ::: {0}", url);
			return "";
		}
	}
}
