/*
 * Declares an empty marker type with no members for tagging implementers.
 */
package app.playback.video.status

interface TrackSelectionMarker
