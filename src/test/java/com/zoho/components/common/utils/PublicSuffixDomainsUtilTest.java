/*
 * Checks PublicSuffixDomainsUtil with plain, wildcard and exception suffix rules, host extraction
 * from full URLs, and hosts that are IP addresses or have no listed suffix.
 */
package com.zoho.components.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PublicSuffixDomainsUtilTest {

	@Test
	void simpleRule() {
		// Scheme, user info, port, path and query are all removed, leaving the host.
		assertEquals("www.example.co.uk", PublicSuffixDomainsUtil.getDomainHost("https://user@www.example.co.uk:8080/path?q=1"));
		assertEquals("co.uk", PublicSuffixDomainsUtil.getPublicSuffixTld("www.example.co.uk"));
		assertEquals("example.co.uk", PublicSuffixDomainsUtil.getDomain("https://user@www.example.co.uk:8080/path?q=1"));
		// Upper case and a trailing dot are normalised away before the lookup.
		assertEquals("example.com", PublicSuffixDomainsUtil.getDomain("HTTP://a.b.Example.COM."));
	}

	@Test
	void wildcardRule() {
		// The wildcard under ck makes every label below it a suffix, so b.ck is the suffix and
		// a.b.ck the domain.
		assertEquals("b.ck", PublicSuffixDomainsUtil.getPublicSuffixTld("a.b.ck"));
		assertEquals("a.b.ck", PublicSuffixDomainsUtil.getDomain("x.a.b.ck"));
		assertEquals("y.shop.kawasaki.jp", PublicSuffixDomainsUtil.getDomain("x.y.shop.kawasaki.jp"));
	}

	@Test
	void exceptionRule() {
		assertEquals("ck", PublicSuffixDomainsUtil.getPublicSuffixTld("www.ck"));
		assertEquals("www.ck", PublicSuffixDomainsUtil.getDomain("mail.www.ck"));
		assertEquals("city.kawasaki.jp", PublicSuffixDomainsUtil.getDomain("x.city.kawasaki.jp"));
	}

	@Test
	void hostsWithoutALookup() {
		assertEquals("example.com", PublicSuffixDomainsUtil.getDomain("example.com"));
		assertEquals("10.0.0.1", PublicSuffixDomainsUtil.getDomain("http://10.0.0.1:8080/x"));
		// With an unknown TLD the result falls back to the last two labels.
		assertEquals("b.notatld", PublicSuffixDomainsUtil.getDomain("a.b.notatld"));
		assertNull(PublicSuffixDomainsUtil.getDomain(" "));
		assertNull(PublicSuffixDomainsUtil.getPublicSuffixTld(null));
	}
}
