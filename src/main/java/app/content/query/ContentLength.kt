/*
 * Lists selectable content durations as thresholds in seconds, each paired with a comparison
 * operator, and turns them into a display label and a SQL fragment compared against the duration
 * column. ALL_LENGTHS has duration 0 and no operator, and fromOrdinal maps stored indices back to
 * constants.
 */
package app.content.query

enum class ContentLength(val duration: Int,val comparison: String) {
    ALL_LENGTHS(0,""),
    LESS_THAN_ONE_HOUR(3600,LESS_THAN),
    LESS_THAN_TWO_HOURS(7200,LESS_THAN),
    LESS_THAN_THREE_HOURS(10800,LESS_THAN),
    LESS_THAN_FOUR_HOURS(14400,LESS_THAN),
    LESS_THAN_FIVE_HOURS(18000,LESS_THAN),
    LESS_THAN_SIX_HOURS(21600,LESS_THAN),
    LESS_THAN_SEVEN_HOURS(25200,LESS_THAN),
    LESS_THAN_EIGHT_HOURS(28800,LESS_THAN),
    LESS_THAN_NINE_HOURS(32400,LESS_THAN),
    LESS_THAN_TEN_HOURS(36000,LESS_THAN),
    LESS_THAN_FIFTEEN_HOURS(54000,LESS_THAN),
    LESS_THAN_TWENTY_HOURS(72000,LESS_THAN),
    LESS_THAN_TWENTYFIVE_HOURS(90000,LESS_THAN),
    LESS_THAN_THIRTY_HOURS(108000,LESS_THAN),
    /**
     * Shares 108000 with LESS_THAN_THIRTY_HOURS, so the two split exactly at thirty hours.
     */
    MORE_THAN_EQUAL_TO_THIRTY_HOURS(108000,GREATER_EQUAL_TO);

    fun toLabel(): String {
        // Hours are duration / 3600; for example, 108000 with >= gives ">= 30 hours", and only
        // 3600 takes the singular "hour".
        return when(duration){
            0 ->  "All Content"
            3600 -> "$comparison ${duration/3600} hour"
            else -> "$comparison ${duration/3600} hours"
        }
    }

    fun toQueryString(): String {
        return "$comparison $duration"
    }

    companion object {
        fun fromOrdinal(lengthOrdinal: Int): ContentLength {
            // Out-of-range ordinals, including negative ones, fall back to ALL_LENGTHS.
            return values().toList().getOrNull(lengthOrdinal) ?:  ALL_LENGTHS
        }
    }
}

const val GREATER_EQUAL_TO = ">="
const val LESS_THAN = "<"
