/*
 * Unit conversion factors for time values, with the larger ones derived by multiplication.
 */
package com.jalvibex.library.util;

public class TimeConstants {

    public final static long MICROSECONDS_IN_MILLISECOND = 1000L;

    public final static long MILLISECONDS_IN_SECOND = 1000L;

    /**
     * 1000 * 1000 = 1,000,000 microseconds.
     */
    public final static long MICROSECONDS_IN_SECOND = MICROSECONDS_IN_MILLISECOND * MILLISECONDS_IN_SECOND;

    public final static long SECONDS_IN_MINUTE = 60L;

    public final static long MINUTES_IN_HOUR = 60L;

    /**
     * 60 * 60 = 3600 seconds.
     */
    public final static long SECONDS_IN_HOUR = SECONDS_IN_MINUTE * MINUTES_IN_HOUR;

}
