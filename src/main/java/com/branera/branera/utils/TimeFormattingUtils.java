/*
 * Turns "HH:mm:ss" duration strings into short labels: minutes and seconds such as "05m09s", or
 * hours and minutes such as "01h05m". Both methods return an empty string for null and return the
 * input unchanged when it cannot be parsed.
 */
package com.branera.branera.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormattingUtils {
    private static final String TAG = TimeFormattingUtils.class.getSimpleName();

    public static String formatToMinuteSeconds(String duration) {
        if (duration == null) {
            return "";
        } else {

            String videDurationFullFormat = "HH:mm:ss";
            SimpleDateFormat format = new SimpleDateFormat(videDurationFullFormat);

            try {
                Date date = format.parse(duration);
                Calendar c = Calendar.getInstance();
                c.setTime(date);

                // Hours are dropped here, so "01:05:09" becomes "05m09s".
                String minute = String.valueOf(c.get(Calendar.MINUTE));
                String seconds = String.valueOf(c.get(Calendar.SECOND));

                // Left-pads to two digits: "5" gives "005".substring(1) = "05", while "12" gives
                // "0012".substring(2) = "12".
                minute = ("00" + minute).substring(minute.length());
                seconds = ("00" + seconds).substring(seconds.length());

                duration = minute + "m" + seconds + "s";

                return duration;
            } catch (ParseException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        // Reached only after a parse failure, so the original text is returned.
        return duration;
    }

    public static String formatToHoursMinutes(String duration) {
        if (duration == null) {
            return "";
        } else {

            String videDurationFullFormat = "HH:mm:ss";
            SimpleDateFormat format = new SimpleDateFormat(videDurationFullFormat);

            try {
                Date date = format.parse(duration);
                Calendar c = Calendar.getInstance();
                c.setTime(date);

                // HOUR_OF_DAY runs 0 to 23 like the HH pattern; seconds are dropped, so "01:05:09"
                // becomes "01h05m".
                String hours = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
                String minutes = String.valueOf(c.get(Calendar.MINUTE));

                hours = ("00" + hours).substring(hours.length());
                minutes = ("00" + minutes).substring(minutes.length());

                duration = hours + "h" + minutes + "m";

                return duration;
            } catch (ParseException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        return duration;
    }

}
