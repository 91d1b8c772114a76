/*
 * Pins the values that CommonConstants takes from the conf file or from its defaults, and the stop
 * words that StringConstants loads, so any change to the bundled conf shows up here.
 */
package com.zoho.components.common.constants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConstantsTest {

	@Test
	void settingsComeFromTheConfFileOrTheirDefaults() {
		// IPGeoInfoUtilTest starts its local service on this URL's port, so both tests depend on
		// this value.
		assertEquals("http://localhost:17080", CommonConstants.getIPLocationHost());
		assertEquals(Integer.valueOf(500), CommonConstants.getRbldnsLookupTimeout());
		assertEquals(Integer.valueOf(500), CommonConstants.getGsbLookupTimeout());
		assertNull(CommonConstants.getGsbApiKey());
		assertEquals("", CommonConstants.getZlogQueryDomain());
		assertFalse(CommonConstants.getPhantomInstalled());
		assertTrue(CommonConstants.LOG_EXCEPTIONS);
		assertFalse(CommonConstants.IS_EXTERNAL_CALLS_ALLOWED);
		assertFalse(CommonConstants.HASH_STORAGE_ENABLED);
		// An empty string is among the social domains, so a lookup of "" in this set matches.
		assertTrue(CommonConstants.SOCIAL_DOMAINS.contains(""));
		assertNull(CommonConstants.WHOIS_PROPS.WHOIS_CLIENTS_LB);
	}

	@Test
	void stopWordsComeFromTheConfFile() {
		assertTrue(StringConstants.stopWords.contains("the"));
		assertTrue(StringConstants.stopWords.contains("and"));
	}
}
