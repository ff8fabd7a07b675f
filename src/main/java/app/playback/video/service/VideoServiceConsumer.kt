/*
 * A contract for objects that accept a VideoServiceListener through registration.
 */
package app.playback.video.service

interface VideoServiceConsumer {
    fun registerListener(listener: VideoServiceListener)
}
