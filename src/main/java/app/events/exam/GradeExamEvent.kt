/*
 * Sync-controller event that reads its synced entity as optional ExamResults.
 */
package app.events.exam

import app.events.sync.AbstractSyncController
import com.branera.branera.model.ca.exam.ExamResults

class GradeExamEvent : AbstractSyncController() {

    fun getExamResults(): ExamResults? = getEntity(ExamResults::class.java) as ExamResults?
}
