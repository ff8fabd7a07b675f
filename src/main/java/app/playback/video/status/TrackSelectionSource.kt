/*
 * Declares accessors for an optional image source, name and description.
 */
package app.playback.video.status

import app.image.ImageSource

interface TrackSelectionSource {
  fun getTrackInfo(): ImageSource?
  fun getName(): String?
  fun getDescription(): String?
}
