/*
 * Gives epoch milliseconds through Joda-Time, either for the current instant in UTC or for an
 * ISO-8601 string parsed by DateTime.parse, which throws on malformed text.
 */
package com.zoho.components.common.joda.api;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Time helpers over Joda-Time.
 */
public class JodaTimeApi {

	/**
	 * Now, as epoch millis.
	 */
	public static Long getCurrentTimeInUTC() {
		return DateTime.now(DateTimeZone.UTC).getMillis();
	}

	/**
	 * Epoch millis of an ISO-8601 date-time such as "1997-09-15T04:00:00Z".
	 */
	public static Long getMillisFromrawDateTime(String rawDateTime) {
		return DateTime.parse(rawDateTime).getMillis();
	}
}
