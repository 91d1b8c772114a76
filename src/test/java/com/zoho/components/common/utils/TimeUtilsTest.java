/*
 * Checks that TimeUtils.getUnitTime returns a window with START_TIME and END_TIME that ends now,
 * and whose length depends on the unit name.
 */
package com.zoho.components.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class TimeUtilsTest {

	private static long span(JSONObject window) {
		return window.getLong("END_TIME") - window.getLong("START_TIME");
	}

	@Test
	void windowEndsNowAndSpansTheUnit() {
		long before = System.currentTimeMillis();
		JSONObject week = TimeUtils.getUnitTime("WEEK");
		long after = System.currentTimeMillis();

		assertTrue(week.getLong("END_TIME") >= before && week.getLong("END_TIME") <= after);
		assertEquals(7L * 24 * 3600 * 1000, span(week));
		// HOUR spans three hours, not one, and QUARTER spans 90 days.
		assertEquals(3L * 3600 * 1000, span(TimeUtils.getUnitTime("HOUR")));
		assertEquals(90L * 24 * 3600 * 1000, span(TimeUtils.getUnitTime("QUARTER")));
	}

	@Test
	void nullOrUnknownUnitIsOneDay() {
		assertEquals(24L * 3600 * 1000, span(TimeUtils.getUnitTime(null)));
		// Unit names are case-sensitive, so week is unknown and falls back to one day, as null
		// does.
		assertEquals(24L * 3600 * 1000, span(TimeUtils.getUnitTime("week")));
	}
}
