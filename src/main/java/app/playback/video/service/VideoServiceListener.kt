/*
 * A callback contract that receives a VideoService instance through attachService.
 */
package app.playback.video.service

import com.branera.core.video4.service.VideoService

interface VideoServiceListener {
    fun attachService(service: VideoService)
}
