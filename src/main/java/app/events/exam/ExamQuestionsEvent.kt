/*
 * Sync event that exposes its synced entity as a list of exam questions.
 */
package app.events.exam

import app.events.sync.SyncEventBase
import com.branera.branera.model.ca.exam.ExamQuestion

class ExamQuestionsEvent : SyncEventBase() {
    /**
     * Falls back to an empty list when the entity is absent or not a List.
     */
    val examQuestions: List<ExamQuestion>
        get() = (getEntity(ArrayList::class.java) as? List<ExamQuestion>) ?: listOf()
}
