/*
 * Declares an enabled-state query and a call to apply changes.
 */
package app.playback.video.status

interface TrackStateListener {
  public fun isEnabledState(): Boolean
  public fun applyChanges()
}
