/*
 * Pins IPUtil's address checks: valid and invalid IPv4, IPv6 and CIDR forms, private and loopback
 * ranges for both families, and octet helpers that reverse, read and step IPv4 addresses.
 */
package com.zoho.components.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IPUtilTest {

	@Test
	void recognisesAddresses() {
		assertTrue(IPUtil.isValidIPAddress("8.8.8.8"));
		assertTrue(IPUtil.isValidIPAddress("2001:db8::8a2e:370:7334"));
		assertTrue(IPUtil.isValidIPV6IP("::1"));
		assertTrue(IPUtil.isValidIPV6IP("::ffff:192.0.2.1"));
		assertTrue(IPUtil.isValidIPV4CIDR("10.0.0.0/8"));
	}

	@Test
	void rejectsInvalidAddresses() {
		assertFalse(IPUtil.isValidIPAddress("256.1.1.1"));
		assertFalse(IPUtil.isValidIPAddress("1.2.3"));
		assertFalse(IPUtil.isValidIPAddress("example.com"));
		assertFalse(IPUtil.isValidIPAddress("gggg::1"));
		// Nine groups exceed the seven-colon limit that every branch of the IPv6 pattern has.
		assertFalse(IPUtil.isValidIPAddress("1:2:3:4:5:6:7:8:9"));
		assertFalse(IPUtil.isValidIPAddress(" "));
		assertFalse(IPUtil.isValidIPV6IP("1.2.3.4"));
		assertFalse(IPUtil.isValidIPV4CIDR("10.0.0.0/33"));
		assertFalse(IPUtil.isValidIPV4CIDR("10.0.0.0"));
		assertFalse(IPUtil.isValidIPV4CIDR(null));
	}

	@Test
	void privateRanges() {
		assertTrue(IPUtil.isPrivateIP("10.1.2.3"));
		assertTrue(IPUtil.isPrivateIP("172.16.0.1"));
		// The private block runs from 172.16 to 172.31, so 172.32 is just past it.
		assertFalse(IPUtil.isPrivateIP("172.32.0.1"));
		assertTrue(IPUtil.isPrivateIP("192.168.1.1"));
		assertFalse(IPUtil.isPrivateIP("8.8.8.8"));
		assertTrue(IPUtil.isPrivateIP("::1"));
		// fd00::1 is unique-local and fe80::1 is link-local, and both count as private here.
		assertTrue(IPUtil.isPrivateIP("fd00::1"));
		assertTrue(IPUtil.isPrivateIP("fe80::1"));
		assertFalse(IPUtil.isPrivateIP("2001:db8::1"));
		assertFalse(IPUtil.isPrivateIP("10.1.2"));
		assertTrue(IPUtil.isLoopBackIPV4IP("127.0.0.1"));
	}

	@Test
	void addressHelpers() {
		assertEquals("4.3.2.1", IPUtil.reverseIPV4Address("1.2.3.4"));
		assertNull(IPUtil.reverseIPV4Address("1.2.3"));
		assertEquals(3, IPUtil.getOctectValue("1.2.3.4", 3));
		// The first two octets are kept and the last two come from the counter: 0 gives 0.1 and
		// 254 gives 1.0, so the fourth octet rolls over after 254.
		assertEquals("10.1.0.1", IPUtil.genNextIp("10.1.7.7", 0));
		assertEquals("10.1.1.0", IPUtil.genNextIp("10.1.7.7", 254));
		assertTrue(IPUtil.isCorrectOctet(255));
		assertFalse(IPUtil.isCorrectOctet(256));
	}
}
