/*
 * Declares a single no-argument refresh operation for implementers to provide.
 */
package app.playback.video.status

interface Refreshable {
  public fun refresh()
}
