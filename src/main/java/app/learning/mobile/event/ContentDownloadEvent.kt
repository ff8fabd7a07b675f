package app.learning.mobile.event

import app.events.sync.SyncEventBase

/**
 * Posted when the download state of a course changes: [id] is the course's id and [isDownloaded]
 * whether it is downloaded now; otherwise its download was removed.
 */
class ContentDownloadEvent(val id: String, val isDownloaded: Boolean) : SyncEventBase() {
    val isRemoved: Boolean
        get() = !isDownloaded
}
