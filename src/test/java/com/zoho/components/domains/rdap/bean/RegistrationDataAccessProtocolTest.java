/*
 * Parses one fixed RDAP domain response with RegistrationDataAccessProtocol.parse and checks the
 * getters and toJSON against it. Dates come from the events, by their eventAction. Name servers
 * come back as a lowercase set. Contacts are picked from the entities by role, with their vCard
 * text lowercased. A response holding only a handle shows what a missing field gives.
 */
package com.zoho.components.domains.rdap.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class RegistrationDataAccessProtocolTest {

	/**
	 * One response covers each case the assertions use: three events, two name servers that differ
	 * only in case plus a third, a registrar with a full vCard, an abuse contact nested one entity
	 * deeper, and one entity with two roles, an empty phone and an address whose street part is
	 * itself an array.
	 */
	private static final String RESPONSE = "{\"handle\":\"2336799_DOMAIN_COM-VRSN\","
			+ "\"events\":[{\"eventAction\":\"registration\",\"eventDate\":\"1997-09-15T04:00:00Z\"},"
			+ "{\"eventAction\":\"expiration\",\"eventDate\":\"2100-09-14T04:00:00Z\"},"
			+ "{\"eventAction\":\"Last Changed\",\"eventDate\":\"2019-09-09T15:39:04Z\"}],"
			+ "\"nameservers\":[{\"ldhName\":\"NS1.EXAMPLE.COM\"},{\"ldhName\":\"ns1.example.com\"},{\"ldhName\":\"NS2.EXAMPLE.COM\"}],"
			+ "\"links\":[{\"href\":\"https://rdap.example/domain/EXAMPLE.COM\"}],"
			+ "\"entities\":[{\"roles\":[\"registrar\"],"
			+ "\"vcardArray\":[\"vcard\",[[\"version\",{},\"text\",\"4.0\"],[\"fn\",{},\"text\",\"Example Registrar\"],"
			+ "[\"org\",{},\"text\",\"Example Registrar, Inc.\"],[\"email\",{},\"text\",\"Help@Registrar.example\"],"
			+ "[\"adr\",{},\"text\",[\"\",\"\",\"1 Main St\",\"Springfield\",\"IL\",\"62701\",\"US\"]]]]},"
			+ "{\"roles\":[\"abuse\"],\"entities\":[{\"vcardArray\":[\"vcard\",[[\"email\",{},\"text\",\"Abuse@Registrar.example\"],"
			+ "[\"tel\",{},\"uri\",\"tel:+1.5555550100\"]]]}]},"
			+ "{\"roles\":[\"registrant\",\"technical\"],\"vcardArray\":[\"vcard\",[[\"tel\",{},\"text\",\"\"],"
			+ "[\"adr\",{},\"text\",[\"\",\"\",[\"1 Main St\",\"Suite 2\"],\"Springfield\",\"IL\",\"62701\",\"US\"]]]]}]}";

	@Test
	void parsesAnRdapDomainResponse() {
		RegistrationDataAccessProtocol rdap = RegistrationDataAccessProtocol.parse(new JSONObject(RESPONSE));

		// 874296000000 ms is 1997-09-15T04:00:00Z, the registration eventDate, as epoch
		// milliseconds: 10119 days from 1970 times 86400 s, plus 4 h, times 1000. The other two
		// dates come back as the raw strings.
		assertEquals(Long.valueOf(874296000000L), rdap.getCreationDateinMillis());
		assertEquals("2100-09-14T04:00:00Z", rdap.getExipiryDate());
		assertEquals("2019-09-09T15:39:04Z", rdap.getUpdateDate());
		// Only lower bounds are checked. 1997 lies over 10000 days before today and 2100 lies over
		// 20000 days after it.
		assertTrue(rdap.getDomainAgeInDays() > 10000);
		assertTrue(rdap.getDomainExpiryInDays() > 20000);
		// NS1.EXAMPLE.COM and ns1.example.com fold into one lowercase entry, so three listed
		// servers give two.
		assertEquals(new HashSet<>(Arrays.asList("ns1.example.com", "ns2.example.com")), rdap.getNameServerSet());
		// Links keep their case, unlike name servers and contact fields.
		assertEquals(new HashSet<>(Arrays.asList("https://rdap.example/domain/EXAMPLE.COM")), rdap.getRdapLinks());
		// The abuse email and phone come from the entity nested inside the abuse-role entity, and
		// only the email is lowercased.
		assertEquals("abuse@registrar.example", rdap.getAbuseContactEmail());
		assertEquals("tel:+1.5555550100", rdap.getAbuseContactPhone());
		assertEquals("example registrar, inc.", rdap.getRegistrarDetails().get("organization"));
		assertEquals("help@registrar.example", rdap.getRegistrarDetails().get("email"));
		// The registrant's tel value is empty and is expected as NA.
		assertEquals("NA", rdap.getRegistrantContact().get("phone"));
		// One entity with both the registrant and technical roles fills both contacts with equal
		// maps, and no entity has the administrative role.
		assertEquals(rdap.getRegistrantContact(), rdap.getTechnicalContact());
		assertNull(rdap.getAdministrativeContact());

		JSONObject json = rdap.toJSON();
		assertEquals(874296000000L, json.getLong("creationDateinMillis"));
		assertEquals(rdap.getDomainAgeInDays(), json.getLong("domainAgeInDays"));
		assertEquals(2, json.getJSONArray("nameServerSet").length());
		// A contact that is null is absent from the JSON.
		assertFalse(json.has("administrativeContact"));
	}

	@Test
	void addressComponentsAreJoined() {
		RegistrationDataAccessProtocol rdap = RegistrationDataAccessProtocol.parse(new JSONObject(RESPONSE));
		// Address parts are lowercased and joined with ", ", and the two empty leading parts are
		// skipped.
		assertEquals("1 main st, springfield, il, 62701, us", rdap.getRegistrarDetails().get("address"));
		// a component that is itself an array, here two street lines
		assertEquals("1 main st, suite 2, springfield, il, 62701, us", rdap.getRegistrantContact().get("address"));
	}

	@Test
	void missingDatesGiveMinusOneDays() {
		// With no events, both day counts are -1, also in toJSON. A missing nameservers key gives
		// null, but missing links give an empty set.
		RegistrationDataAccessProtocol rdap = RegistrationDataAccessProtocol.parse(new JSONObject("{\"handle\":\"X\"}"));
		assertEquals(-1, rdap.getDomainAgeInDays());
		assertEquals(-1, rdap.getDomainExpiryInDays());
		assertNull(rdap.getNameServerSet());
		assertTrue(rdap.getRdapLinks().isEmpty());
		assertEquals(-1, rdap.toJSON().getLong("domainExpiryInDays"));
	}
}
