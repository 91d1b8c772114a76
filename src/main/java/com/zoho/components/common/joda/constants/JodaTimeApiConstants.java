/*
 * Defines fixed durations in milliseconds and seconds, and weekday numbers from Monday as 1 to
 * Sunday as 7. Month, quarter and year are flat 30-, 90- and 360-day spans, kept as Long because
 * they exceed the int range.
 */
package com.zoho.components.common.joda.constants;

@SuppressWarnings("PMD.MoreThanOneLogger")
public class JodaTimeApiConstants {

    public static final Integer MILLIS_PER_SECOND = 1000;
    public static final Integer MILLIS_PER_MINUTE = 60000;
    /**
     * 15 × 60,000 = 900,000 ms; the half hour below doubles it to 1,800,000.
     */
    public static final Integer MILLIS_PER_QUA_HOUR = 15 * MILLIS_PER_MINUTE;
    public static final Integer MILLIS_PER_HALF_HOUR = 2 * MILLIS_PER_QUA_HOUR;
    public static final Integer MILLIS_PER_HOUR = 3600000;
    public static final Integer MILLIS_PER_DAY = 86400000;
    public static final Integer MILLIS_PER_WEEK = 604800000;
    /**
     * longValue is taken first so that 30 × 86,400,000 = 2,592,000,000 is computed in long; in int
     * it would pass 2,147,483,647 and wrap.
     */
    public static final Long MILLIS_PER_MONTH = MILLIS_PER_DAY.longValue() * 30L;
    public static final Long MILLIS_PER_QUARTER = MILLIS_PER_MONTH * 3L;
    public static final Long MILLIS_PER_YEAR = 12L * MILLIS_PER_MONTH;

    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE;
    public static final int MON = 1;
    public static final int TUE = 2;
    public static final int WED = 3;
    public static final int THU = 4;
    public static final int FRI = 5;
    public static final int SAT = 6;
    public static final int SUN = 7;

    /**
     * 30 days.
     */
    public static final Long MONTH_SLOT_INTERVAL = MILLIS_PER_MONTH;
    public static final Long MONTH_MILLIS = 2628000000L;
    /**
     * The multiply is taken in long, as 4L makes it, because 4 × 604,800,000 = 2,419,200,000
     * overflows int.
     */
    public static final Long MILLIS_PER_4WEEKS = 4L * MILLIS_PER_WEEK;
    /**
     * Twelve weeks, 7,257,600,000 ms, which is shorter than the 90-day MILLIS_PER_QUARTER of
     * 7,776,000,000.
     */
    public static final Long MILLIS_PER_3MONTHS = 3L * MILLIS_PER_4WEEKS;
}
