/*
 * Sync-controller event that exposes its synced entity as non-null ExamInfo.
 */
package app.events.exam

import app.events.sync.AbstractSyncController
import com.branera.branera.model.ca.exam.ExamInfo

class StartExamEvent : AbstractSyncController() {

    fun getExamInfo(): ExamInfo = getEntity(ExamInfo::class.java) as ExamInfo
}
