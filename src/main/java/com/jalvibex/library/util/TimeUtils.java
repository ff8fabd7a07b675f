/*
 * Converts calendar fields to epoch milliseconds using one lazily created Calendar, shared under
 * the class lock.
 */
package com.jalvibex.library.util;

import java.util.Calendar;

public class TimeUtils {

    private static Calendar sCalendar;

    private TimeUtils() {
    }

    public static synchronized long getTimeMs(int year, int month, int date, int hrOfDay, int min,
            int sec, int millis) {

        if (sCalendar == null) {
            sCalendar = Calendar.getInstance();
        }

        sCalendar.clear();
        // clear() zeroes the millisecond field, so millis is added afterwards. month follows
        // Calendar's zero-based numbering, and the time zone is the default captured when
        // sCalendar was created.
        sCalendar.set(year, month, date, hrOfDay, min, sec);

        long timeMs = sCalendar.getTimeInMillis();
        timeMs += millis;
        return timeMs;
    }
}
