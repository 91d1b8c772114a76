/*
 * Checks URLUtil's static helpers against fixed inputs. There is one case for each trimming or
 * stripping method, then the tolerance of one trailing slash in the comparison helpers, then null
 * or blank input. For null or blank input most helpers give null, getProtocolRemovedUrl gives an
 * empty string and isSameUrl gives false.
 */
package com.zoho.components.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class URLUtilTest {

	@Test
	void urlsAreCleanedUp() {
		assertEquals("https://www.google.com", URLUtil.cleanupUrl(" http://https://www.google.com "));
		assertEquals("www.google.com/a", URLUtil.removeDomainProtocol("https://www.google.com/a"));
		assertEquals("sub.google.co", URLUtil.removeUniversalDomain("*.sub.google.co"));
		assertEquals("http://www.google.com", URLUtil.removeSlashAtUrlEnd("http://www.google.com/"));
		assertEquals("user@codepen.io", URLUtil.removeDomainSuffixFromUrl("user@codepen.io/pen?x=1#top"));
		assertEquals("codepen.io", URLUtil.removeDomainPortFromUrl("codepen.io:7465"));
		assertEquals("codepen.io", URLUtil.removeUserNameFromDomain("user_name@codepen.io"));
		assertEquals("codepen.io/pen", URLUtil.removeDomainPrefixFromUrl("https://www.codepen.io/pen"));
		assertEquals("http://site.example", URLUtil.removeQueryParamsFromUrl("http://site.example/?q=query"));
		// Both the scheme and the query string are expected to be removed, while the path stays.
		assertEquals("site.example/a", URLUtil.getProtocolRemovedUrl("https://site.example/a?q=1"));
	}

	@Test
	void urlsCompareRegardlessOfOneEndSlash() {
		assertTrue(URLUtil.isSameUrl("http://a.io/", " http://a.io"));
		// Only one trailing slash is ignored, so two slashes make the URLs differ.
		assertFalse(URLUtil.isSameUrl("http://a.io//", "http://a.io"));
		assertTrue(URLUtil.containsUrl(new HashSet<>(Arrays.asList("http://b.io", "http://a.io/")), "http://a.io"));
		assertFalse(URLUtil.containsUrl(new HashSet<>(), "http://a.io"));
	}

	@Test
	void blankUrlsAreNotProcessed() {
		assertNull(URLUtil.cleanupUrl(null));
		assertNull(URLUtil.removeDomainProtocol(" "));
		assertNull(URLUtil.removeDomainSuffixFromUrl(""));
		// Two nulls do not count as the same URL.
		assertFalse(URLUtil.isSameUrl(null, null));
		assertEquals("", URLUtil.getProtocolRemovedUrl(null));
	}
}
