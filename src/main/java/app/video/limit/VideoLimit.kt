/*
 * Review-prompt policy that allows asking again only when completed videos exceed 35 times the
 * number of earlier asks, logging each allowed prompt.
 */
package app.video.limit

import app.playback.settings.AppSettings
import app.review.prompt.ReviewRequestPolicy
import app.util.ReviewPromptLogger
import com.branera.core.CoreApplication

class VideoLimit(parameterManager: AppSettings) :
        ReviewRequestPolicy(parameterManager) {

    override fun canAskAgain(timesAsked: Int): Boolean {
        val shouldAsk = isOverVideoLimit(timesAsked)
        if (shouldAsk) {
            ReviewPromptLogger.logReviewPrompt(CoreApplication.applicationContext(), timesAsked, parameterManager.appCompletedVideos)
        }
        return shouldAsk
    }

    /**
     * With timesAsked 2, more than 70 completed videos are needed; with 0 asks, one video is
     * enough.
     */
    fun isOverVideoLimit(timesAsked: Int): Boolean {
        val numVideos = parameterManager.appCompletedVideos
        return numVideos > (timesAsked * VIDEO_MULTIPLE_PER_TIMES_ASKED)
    }

    companion object {
        const val VIDEO_MULTIPLE_PER_TIMES_ASKED = 35
    }
}
