/*
 * Declares a callback that receives a time offset and duration and reports three boolean flags.
 */
package app.playback.video.status

interface PositionRangeListener {
  public fun setTimeRange(currentWindowTimeBarOffset: Long, durationUs: Long)
  public fun isAdaptive(): Boolean
  public fun isMultiple(): Boolean
  public fun isDisabledOption(): Boolean
}
