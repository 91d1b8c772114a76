/*
 * Builds a JSON window {START_TIME, END_TIME} in epoch milliseconds that ends at the current UTC
 * time and reaches back by a span picked from a unit name.
 */
package com.zoho.components.common.utils;

import com.zoho.components.common.joda.api.JodaTimeApi;
import com.zoho.components.common.joda.constants.JodaTimeApiConstants;

import org.json.JSONObject;

public class TimeUtils {

	public static JSONObject getUnitTime(String unit) {

		Long unitTime = 0L;
		// A null unit falls back to DAY; otherwise switching on null would throw.
		if (unit == null) {
			unit = "DAY";
		}

		switch (unit) {
		case "HOUR":
			// HOUR spans three hours, not one.
			unitTime = 3L * JodaTimeApiConstants.MILLIS_PER_HOUR;
			break;
		case "DAY":
			unitTime = 24L * JodaTimeApiConstants.MILLIS_PER_HOUR;
			break;
		case "WEEK":
			unitTime = 24L * 7 * JodaTimeApiConstants.MILLIS_PER_HOUR;
			break;
		case "MONTH":
			// MONTH and QUARTER use fixed 30- and 90-day spans, not calendar months.
			unitTime = 24L * 30 * JodaTimeApiConstants.MILLIS_PER_HOUR;
			break;
		case "QUARTER":
			unitTime = 24L * 90 * JodaTimeApiConstants.MILLIS_PER_HOUR;
			break;
		// Any unrecognised unit, including lower-case names, gets the DAY span.
		default:
			unitTime = 24L * JodaTimeApiConstants.MILLIS_PER_HOUR;
			break;
		}

		Long endTime = JodaTimeApi.getCurrentTimeInUTC();
		Long startTime = endTime - unitTime;

		JSONObject timeObject = new JSONObject();
		timeObject.put("START_TIME", startTime);
		timeObject.put("END_TIME", endTime);

		return timeObject;
	}

}
