/*
 * Checks the base-62 encoder of AccessKeyGenerator and the access keys it builds from ids.
 */
package com.zoho.components.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AccessKeyGeneratorTest {

	@Test
	void accessKeyCarriesTheIdInBase62() {
		String key = AccessKeyGenerator.getAccessKey(12345678L);
		// The test expects the base-62 form of 2345678, which is 12345678 without its first digit,
		// somewhere inside the key.
		assertTrue(key.contains(AccessKeyGenerator.converter(62, 2345678L)), key);
		assertTrue(key.matches("[a-zA-Z0-9]+"), key);
		// two random parts of 16 bits each gave at most 14 characters
		assertTrue(key.length() > 14, key);
	}

	@Test
	void converterUsesLettersThenDigits() {
		// 0 is written as "0", 61 is the single character Z, and 62 is the first two-character
		// value, "ba".
		assertEquals("0", AccessKeyGenerator.converter(62, 0));
		assertEquals("Z", AccessKeyGenerator.converter(62, 61));
		assertEquals("ba", AccessKeyGenerator.converter(62, 62));
	}

	@Test
	void noKeyForMissingOrNonPositiveId() {
		// A null, zero or negative id gives null instead of a key.
		assertNull(AccessKeyGenerator.getAccessKey(null));
		assertNull(AccessKeyGenerator.getAccessKey(0L));
		assertNull(AccessKeyGenerator.getAccessKey(-5L));
	}
}
