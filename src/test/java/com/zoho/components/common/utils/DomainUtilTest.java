/*
 * Exercises DomainUtil's checks of addresses, domains and TLDs against its TLD list, its masking
 * and splitting of email addresses, its sorting of TLDs into generic, country-code, infrastructure
 * and restricted kinds, and its matching of URLs against the configured social-network domains.
 */
package com.zoho.components.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.components.common.utils.DomainUtil.RESTRICTED_TLD_TYPE;

import org.junit.jupiter.api.Test;

class DomainUtilTest {

	@Test
	void domainsAndAddressesAreCheckedAgainstTheTldList() throws Exception {
		assertTrue(DomainUtil.isValidEmailAddress("someone@example.com"));
		// A Unicode host with a non-Latin TLD passes, and upper-case ORG passes on the next line,
		// so neither script nor case blocks a listed TLD.
		assertTrue(DomainUtil.isValidDomain("b\u00fccher.\u0440\u0444"));
		assertTrue(DomainUtil.isValidTopLevelDomain("ORG"));
		assertFalse(DomainUtil.isValidEmailAddress("someone@example.notatld"));
		assertFalse(DomainUtil.isValidEmailAddress(" "));
		assertFalse(DomainUtil.isValidEmailAddress("@example.com"));
		assertFalse(DomainUtil.isValidEmailAddress("a@b@example.com"));
		// A bare TLD is not a domain; at least one label has to come before it.
		assertFalse(DomainUtil.isValidDomain("com"));
		// The plural check accepts a host with no known TLD, while isValidEmailAddress rejected
		// example.notatld, so the two checks cannot replace each other.
		assertTrue(DomainUtil.isValidEmailAddresses("someone@anything"));
		assertEquals("example.com", DomainUtil.getDomainName("https://www.example.com/page"));
		assertEquals("example.com", DomainUtil.getDomainName("example.com"));
		assertNull(DomainUtil.getDomainName(null));
	}

	@Test
	void addressesAreMaskedAndSplit() {
		// Masking keeps at most four characters of the user part and then adds six asterisks
		// whatever its length, so jonathan keeps jona and jo keeps jo.
		assertEquals("jona******@example.com", DomainUtil.getMaskedEmailAddress("jonathan@example.com"));
		assertEquals("jo******@example.com", DomainUtil.getMaskedEmailAddress("jo@example.com"));
		assertNull(DomainUtil.getMaskedEmailAddress("nobody"));
		// An address with nothing after the @ gives null, the same as one that has no @.
		assertNull(DomainUtil.getMaskedEmailAddress("jo@"));
		assertEquals("a.b", DomainUtil.getUserNameFromEmailAddress("a.b@mail.example.co.uk"));
		assertEquals("mail.example.co.uk", DomainUtil.getDomainFromEmailAddress("a.b@mail.example.co.uk"));
		// The last two labels are returned only when the TLD is known; with notatld the result is
		// null.
		assertEquals("co.uk", DomainUtil.getTop2LevelDomainFromEmailAddress("a.b@mail.example.co.uk"));
		assertNull(DomainUtil.getTop2LevelDomainFromEmailAddress("a.b@mail.example.notatld"));
		assertEquals("uk", DomainUtil.getTopLevelDomain("example.co.uk"));
	}

	@Test
	void tldKinds() {
		assertTrue(DomainUtil.isGenericTld("com"));
		assertTrue(DomainUtil.isGenericTld("travel"));
		assertTrue(DomainUtil.isGenericTld("biz"));
		assertFalse(DomainUtil.isGenericTld("uk"));
		assertFalse(DomainUtil.isGenericTld(" "));
		// Country-code checks accept upper case and non-Latin scripts.
		assertTrue(DomainUtil.isCtryCodeTld("UK"));
		assertTrue(DomainUtil.isCtryCodeTld("\u0440\u0444"));
		assertFalse(DomainUtil.isCtryCodeTld("com"));
		assertTrue(DomainUtil.isInfrastructureTld("arpa"));
		assertFalse(DomainUtil.isInfrastructureTld("com"));
	}

	@Test
	void leadingDotIsChoppedBeforeTheIdnConversion() throws Exception {
		// A leading dot is dropped first, so .org is checked as org.
		assertTrue(DomainUtil.isValidTopLevelDomain(".org"));
		assertTrue(DomainUtil.isGenericTld(".com"));
		assertTrue(DomainUtil.isCtryCodeTld(".\u0440\u0444"));
	}

	@Test
	void restrictedTldTypes() {
		assertEquals(RESTRICTED_TLD_TYPE.EDUCATIONAL, DomainUtil.getRestrictedTldType("edu"));
		assertEquals(RESTRICTED_TLD_TYPE.GOVERNMENT, DomainUtil.getRestrictedTldType("gov"));
		assertEquals(RESTRICTED_TLD_TYPE.MILITARY, DomainUtil.getRestrictedTldType("mil"));
		assertEquals(RESTRICTED_TLD_TYPE.NON_PROFIT_ORG, DomainUtil.getRestrictedTldType("ong"));
		// int maps to the restricted type whose short code, read through getCode, is OTR.
		assertEquals("OTR", DomainUtil.getRestrictedTldType("int").getCode());
		// Unrestricted TLDs and null both give null instead of throwing.
		assertNull(DomainUtil.getRestrictedTldType("com"));
		assertNull(DomainUtil.getRestrictedTldType(null));
	}

	@Test
	void socialNetworkUrls() {
		assertTrue(DomainUtil.isSocialNetworkUrl("https://www.facebook.com/some.page"));
		assertTrue(DomainUtil.isSocialNetworkUrl("linkedin.com/in/someone"));
		// Only the host is matched; a social domain that appears in the path does not count.
		assertFalse(DomainUtil.isSocialNetworkUrl("https://example.com/facebook.com"));
		// The domain check is case-sensitive, so Facebook.com misses, unlike the URL check above.
		assertFalse(DomainUtil.isSocialNetworkDomain("Facebook.com"));
		assertFalse(DomainUtil.isSocialNetworkDomain(null));
	}

	@Test
	void noTldReportWithoutALiveList() {
		// No live TLD list is fetched in tests, so there is no report to build and null comes
		// back.
		assertNull(DomainUtil.tldsUpdaterMailContent());
	}
}
