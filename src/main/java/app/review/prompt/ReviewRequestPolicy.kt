package app.review.prompt

import app.playback.settings.AppSettings
import org.joda.time.DateTime

/**
 * Subclasses supply only canAskAgain; the gate order in shouldAskForReview is final and cannot be
 * overridden.
 */
abstract class ReviewRequestPolicy(val parameterManager: AppSettings) : ReviewPolicy {
    companion object {
        const val DAYS_PER_TIMED_ASKED = 7
        const val MINIMUM_DAYS_PASSED_AFTER_UPDATE = 2
        const val MINIMUM_DAYS_PASSED_AFTER_CRASHED = 7
        const val MAX_ASK_COUNT = 3
    }

    /**
     * Returning true also increments the stored ask count, so every passing call uses up one of
     * the MAX_ASK_COUNT asks.
     */
    final override fun shouldAskForReview(): Boolean {
        val reviewAskCount = parameterManager.appTimesPromptedForReview
        if (reviewAskCount >= MAX_ASK_COUNT) {
            return false
        }
        // The checks judge the ask about to happen: 1 for the first prompt, at most 3.
        val nextAskCount = reviewAskCount + 1
        // Short-circuits, so canAskAgain runs only after every date check has passed.
        val shouldAsk = isTimedAskDue(nextAskCount) &&
            isUpdateCooldownPassed() &&
            isCrashCooldownPassed() &&
            isUpdateAskDue(nextAskCount) &&
            canAskAgain(nextAskCount)

        if (shouldAsk) {
            parameterManager.incrementAppTimesPromptedForReview()
        }
        return shouldAsk
    }

    override fun markAsked() {
        parameterManager.setAppLastTimePromptForReviewDateTime(DateTime.now())
    }

    abstract fun canAskAgain(count: Int): Boolean

    /**
     * We want to prompt only users of the app that has NOT crashed in last few days
     */
    fun isCrashCooldownPassed(): Boolean {
        val lastCrashDate = parameterManager.appLastCrashDateTime
        return DateTime.now().minusDays(MINIMUM_DAYS_PASSED_AFTER_CRASHED).isAfter(lastCrashDate)
    }

    /**
     * ask if and only if enough time has passed for the N asked
     */
    fun isTimedAskDue(count: Int): Boolean {
        val installDate = parameterManager.appInstallDateTime
        // Example: the second ask (count 2) uses 7 * 2 = 14 days from install.
        return DateTime.now().minusDays(DAYS_PER_TIMED_ASKED * count).isAfter(installDate)
    }

    /**
     * We want to prompt only users of the app that has installed an update few days ago
     */
    fun isUpdateCooldownPassed(): Boolean {
        val updatedDate = parameterManager.appUpdateDateTime
        return DateTime.now().minusDays(MINIMUM_DAYS_PASSED_AFTER_UPDATE).isAfter(updatedDate)
    }

    // The wait after the last prompt grows with each further ask
    fun isUpdateAskDue(count: Int): Boolean {
        val lastAskDate = parameterManager.appLastTimePromptForReviewDateTime
        // Example: count 1 gives 0 days, count 2 gives 14, count 3 gives 28.
        return DateTime.now().minusDays((count - 1) * MINIMUM_DAYS_PASSED_AFTER_UPDATE * DAYS_PER_TIMED_ASKED).isAfter(lastAskDate)
    }
}
