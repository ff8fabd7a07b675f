package app.events.sync

import android.text.TextUtils

/**
 * With no arguments this is the final finished event at 100 percent.
 */
class SyncProgressEvent(val percentage: Int = 100, val currentlySyncing: String = SYNC_ALL_EVENT_FINISHED_TAG): SyncEventBase() {

    companion object {
        /**
         * Compared using TextUtils.equals, which also accepts a null currentlySyncing.
         */
        const val SYNC_ALL_EVENT_FINISHED_TAG = "SYNC_ALL_EVENT_FINISHED_TAG"
    }

    // Only the final "finished" event depends on the collected results; intermediate ones always count as finished
    override val isFinished: Boolean
        get() = if (TextUtils.equals(currentlySyncing, SYNC_ALL_EVENT_FINISHED_TAG)) {
            super.isFinished
        }
        else {
            true
        }
}
