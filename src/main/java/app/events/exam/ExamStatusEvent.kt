/*
 * Sync-controller event that reads its synced entity as an optional ExamInfo.
 */
package app.events.exam

import app.events.sync.AbstractSyncController
import com.branera.branera.model.ca.exam.ExamInfo

class ExamStatusEvent : AbstractSyncController() {

    fun getExamInfo(): ExamInfo? = getEntity(ExamInfo::class.java) as ExamInfo?
}
