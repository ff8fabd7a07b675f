/*
 * Turns second counts into zero-padded hour, minute and second text and coarse relative labels,
 * and Joda DateTime values into month-day-year text. Each padded field uses zeroPad with the
 * substring idiom, which leaves at least two digits. formatHours and formatMinutes feed
 * durationToHoursMinutesText and formatHoursMinutes, and formatDateTimeString serves
 * formatJodaToMonthDayYear.
 */
package app.util

import android.content.Context
import org.joda.time.DateTime

object TimeFormat {

    const val SECONDS_IN_MINUTE = 60
    const val SECONDS_IN_HOUR = 3600
    @JvmField
    var HALF_HOURS_IN_DAY = 12
    const val HOURS_IN_DAY = 24
    const val DAYS_IN_YEAR = 365

    const val MILLIS_DIVIDER = 1000

    /**
     * The lower bound of 2 is what gives every padded field at least two digits.
     */
    fun getMinPadWidth(length: Int): Int = length.coerceAtLeast(2)

    /**
     * Prepends max(len, 2) zeros, then drops len leading characters. "5" → "005" → "05", and
     * "123" → "000123" → "123".
     */
    fun formatHours(duration: Long): String {
        val hoursText = (duration / SECONDS_IN_HOUR).toString()
        val paddedHours = StringBuilder()
            .append(zeroPad(hoursText.length))
            .append(hoursText)
        return paddedHours.substring(hoursText.length)
    }

    fun formatMinutes(duration: Long): String {
        // For 3725 s: 3725 % 3600 = 125, and 125 / 60 = 2, which pads to 02.
        val minutesText = ((duration % SECONDS_IN_HOUR) / SECONDS_IN_MINUTE).toString()
        val paddedMinutes = StringBuilder()
            .append(zeroPad(minutesText.length))
            .append(minutesText)
        return paddedMinutes.substring(minutesText.length)
    }

    /**
     * Length 1 gives 00 and length 3 gives 000.
     */
    fun zeroPad(length: Int): String {
        val buffer = StringBuilder()
        for (i in 0 until getMinPadWidth(length)) {
            buffer.append("0")
        }
        return buffer.toString()
    }

    /**
     * A null date gives an empty string unless useCurrent is set, in which case the current time
     * is formatted; time of day is never included.
     */
    fun formatJodaToMonthDayYear(dateTime: DateTime?, useCurrent: Boolean = false): String = when {
        dateTime != null -> formatDateTimeString(dateTime)
        useCurrent -> formatDateTimeString(DateTime.now())
        else -> ""
    }


    /**
     * A null value gives ????. Otherwise the value is reduced step by step to whole minutes
     * (time), hours, days and 365-day years (clearTime), and the largest qualifying unit is used.
     */
    fun formatTimeAgo(seconds: Long?, context: Context?): String {
        return if (seconds == null) {
            "????"
        } else {
            val time: Long = seconds / SECONDS_IN_MINUTE
            val hours = time / SECONDS_IN_MINUTE
            val days = hours / HOURS_IN_DAY
            val clearTime = days / DAYS_IN_YEAR

            when {
                clearTime > 0 -> {
                    "${clearTime}y ago"
                }
                // Thresholds are strict. So 90000 s (1500 minutes, 25 hours, 1 day) reads 25h ago,
                // 120 s reads 2m ago, and 119 s reads moments ago.
                days > 1 -> {
                    "${days}d ago"
                }
                hours > 1 -> {
                    "${hours}h ago"
                }
                time > 1 -> {
                    "${time}m ago"
                }
                else -> {
                    "moments ago"
                }
            }

        }
    }

    /**
     * Month, day and year come from Joda property text, which follows the default locale. showTime
     * appends an @ hour:minute AM or PM suffix.
     */
    fun formatDateTimeString(date: DateTime, showTime: Boolean = false): String {
        var time = ""
        if (showTime) {
            val localTime = date.toLocalTime()
            val amPm = if (localTime.hourOfDay >= HALF_HOURS_IN_DAY) "PM" else "AM"

            // Hour 0 becomes 12 AM, 12 stays 12 PM and 13 becomes 1 PM.
            val hoursInPm = when {
                localTime.hourOfDay == 0 -> HALF_HOURS_IN_DAY
                localTime.hourOfDay > HALF_HOURS_IN_DAY -> localTime.hourOfDay - HALF_HOURS_IN_DAY
                else -> localTime.hourOfDay
            }
            // Minute 5 gives 005, cut to 05; minute 45 gives 0045, cut to 45.
            val minutes = zeroPad(2) + localTime.minuteOfHour
            // keep the last two digits
            val minutesWidth = minutes.length - 2
            val parsedMinutes = minutes.substring(minutesWidth)
            time = " @ $hoursInPm:$parsedMinutes $amPm"
        }

        val month = date.monthOfYear().asText
        val day = date.dayOfMonth().asString
        val year = date.year().asString

        return "$month $day, $year$time"
    }

    /**
     * A null value gives 0 hours. With adjustEmpty set, a zero minute part drops the minutes, so
     * 7200 gives 02 hours while 7320 gives 02 hours 02 minutes.
     */
    fun durationToHoursMinutesText(secs: Long?, adjustEmpty: Boolean): String {
        if (secs == null) return "0 hours"
        val hours = formatHours(secs)
        val mins = formatMinutes(secs)
        return if (adjustEmpty && mins.toIntOrNull() ?: 0 == 0) {
            "$hours hours"
        } else {
            "$hours hours $mins minutes"
        }
    }

    /**
     * Hours appear only when nonzero: 3725 gives 01h02m05s or 01:02:05, and 125 gives 02m05s or
     * 02:05. A null value gives an empty string.
     */
    fun durationToHoursMinutesSeconds(secs: Long?, abbr: Boolean = true): String {
        if (secs == null) return ""
        val hours: Long = secs / SECONDS_IN_HOUR
        val minutes = ((secs % SECONDS_IN_HOUR) / SECONDS_IN_MINUTE).toString()
        val seconds = (secs % SECONDS_IN_MINUTE).toString()
        val h = hours.toString()

        val hoursPadded = StringBuilder()
            .append(zeroPad(h.length))
            .append(hours).substring(h.length)

        val minutesPadded = StringBuilder()
            .append(zeroPad(minutes.length))
            .append(minutes).substring(minutes.length)

        val secondsPadded = StringBuilder()
            .append(zeroPad(seconds.length))
            .append(seconds).substring(seconds.length)

        return if (abbr) {
            if (hours > 0) {
                "${hoursPadded}h${minutesPadded}m${secondsPadded}s"
            } else {
                "${minutesPadded}m${secondsPadded}s"
            }
        } else {
            if (hours > 0) {
                "$hoursPadded:$minutesPadded:$secondsPadded"
            } else {
                "$minutesPadded:$secondsPadded"
            }
        }
    }

    /**
     * Minutes are not wrapped at 60, so 3725 gives 62m05s or 62:05.
     */
    fun durationToMinutesSeconds(secs: Long?, abbr: Boolean = true): String {
        if (secs == null) return ""
        val minutes = (secs / SECONDS_IN_MINUTE).toString()
        val seconds = (secs % SECONDS_IN_MINUTE).toString()

        val minutesPadded = StringBuilder()
            .append(zeroPad(minutes.length))
            .append(minutes).substring(minutes.length)

        val secondsPadded = StringBuilder()
            .append(zeroPad(seconds.length))
            .append(seconds).substring(seconds.length)

        return if (abbr) {
            "${minutesPadded}m${secondsPadded}s"
        } else {
            "$minutesPadded:$secondsPadded"
        }
    }

    /**
     * Truncates to whole minutes: 59 gives 00m and 600 gives 10m.
     */
    fun durationToMinutes(secs: Long?): String {
        if (secs == null) return ""
        val minutes = (secs / SECONDS_IN_MINUTE).toString()

        val minutesPadded = StringBuilder()
            .append(zeroPad(minutes.length))
            .append(minutes).substring(minutes.length)

        return "${minutesPadded}m"
    }

    /**
     * 3725 gives 01h02m; a null value gives an empty string.
     */
    fun formatHoursMinutes(secs: Long?): String {
        if (secs == null) return ""
        val hours = formatHours(secs)
        val mins = formatMinutes(secs)
        return "${hours}h${mins}m"
    }
}
