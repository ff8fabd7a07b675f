/*
 * Declares callbacks for setting a title and toggling a disable-option display.
 */
package app.playback.video.status

interface SelectionViewCallback {
  fun setShowDisableOption(disableTrack: Boolean)
  fun setTitle(title: String)
}
