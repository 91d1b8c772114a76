/*
 * Reads TLDUtil's bundled TLD data: details for each TLD such as category, registry, limits and
 * flags, the RDAP server for a TLD, and the TLDs that share a category. Names that are unknown or
 * in upper case find nothing.
 */
package com.zoho.components.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class TLDUtilTest {

	@Test
	void detailsOfABundledTld() {
		assertEquals("generic", TLDUtil.getCategory("com"));
		assertEquals("gtld", TLDUtil.getType("com"));
		assertEquals("top level", TLDUtil.getLevel("com"));
		assertEquals("commercial", TLDUtil.getIntendedUsage("com"));
		assertEquals("worldwide", TLDUtil.getTargetMarket("com"));
		assertEquals("commercial", TLDUtil.getElaboration("com"));
		assertEquals(13, TLDUtil.getDefaultNS("com").length());
		assertEquals("verisign, inc.", TLDUtil.getRegistryDetails("com").getString("name"));
		assertEquals("none", TLDUtil.getRestrictions("com"));
		assertTrue(TLDUtil.isDNSSECSupported("com"));
		assertFalse(TLDUtil.isLocalPressenceRequired("com"));
		assertTrue(TLDUtil.isLocalPressenceRequired("edu"));
		assertTrue(TLDUtil.isPremiumDomains("app"));
		assertFalse(TLDUtil.isPremiumDomains("com"));
		// The year and character limits are Integer objects, so an unknown TLD can answer null.
		assertEquals(Integer.valueOf(1), TLDUtil.getMinRegistrationYears("com"));
		assertEquals(Integer.valueOf(1), TLDUtil.getMinRenewalYears("com"));
		assertEquals(Integer.valueOf(10), TLDUtil.getMaxRegistrationYears("com"));
		assertEquals(Integer.valueOf(1), TLDUtil.getMinRegisterableChar("com"));
		assertEquals(Integer.valueOf(63), TLDUtil.getMaxRegisterableChar("com"));
		// "unknown" reads as 0
		assertEquals(Integer.valueOf(0), TLDUtil.getMinRegisterableChar("in"));
	}

	@Test
	void unknownTldHasNoDetails() {
		assertNull(TLDUtil.getCategory("zz"));
		assertNull(TLDUtil.getDefaultNS("zz"));
		assertNull(TLDUtil.isDNSSECSupported("zz"));
		// Lookups are case-sensitive, so COM finds nothing although com does.
		assertNull(TLDUtil.getMinRegistrationYears("COM"));
		// isPremiumDomains answers false, not null, for an unknown TLD, unlike isDNSSECSupported.
		assertFalse(TLDUtil.isPremiumDomains("zz"));
		assertNull(TLDUtil.getRDAPServerDetails("zz"));
		// An unknown or upper-case name gives an empty set, not null.
		assertTrue(TLDUtil.getSimilarTlds("zz").isEmpty());
		assertTrue(TLDUtil.getSimilarTlds("COM").isEmpty());
	}

	@Test
	void rdapServerFromTheBundledZones() {
		assertEquals("https://rdap.verisign.com/com/v1/domain/", TLDUtil.getRDAPServerDetails("com"));
		// app shares its entry with other TLDs
		assertEquals("https://pubapi.registry.google/rdap/domain/", TLDUtil.getRDAPServerDetails("app"));
		// edu gives an empty string, while zz gave null, so callers have to handle both.
		assertEquals("", TLDUtil.getRDAPServerDetails("edu"));
	}

	@Test
	void similarTldsShareACategory() {
		// The result includes net itself along with the other TLDs of its category.
		assertEquals(new HashSet<>(Arrays.asList("com", "net", "org", "app")), TLDUtil.getSimilarTlds("net"));
		// Exactly these three TLDs carry the category country code in the bundled data.
		assertEquals(new HashSet<>(Arrays.asList("in", "uk", "io")), TLDUtil.getTldsFromCategory("country code"));
		assertTrue(TLDUtil.getTldsFromCategory("no such category").isEmpty());
	}
}
