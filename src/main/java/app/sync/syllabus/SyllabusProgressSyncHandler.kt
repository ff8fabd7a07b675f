/*
 * Reads one course progress document and, for each incomplete-course entry in it, writes one
 * progress row per syllabus item and then the course's overall percentage. Every item row is
 * written with needsToSync false and force false. Any exception stops the loop, is logged with its
 * stack trace and is set on the sync result; rows written before it stay written.
 */
package app.sync.syllabus

import android.util.Log
import app.activity.ActivityTracker.CourseIncompleteDto
import app.activity.ActivityTracker.CourseProgressRootDto
import app.data.notecard.ContentTable
import app.data.notecard.SyllabusItemProgressTable
import app.logging.Logger
import app.parsing.handler.ParsingHandler
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.branera.branera.model.SyllabusItemProgress

/**
 * Syncs the "incomplete items" portion of the parsed progress JSON result.
 *
 */
class SyllabusProgressSyncHandler(private val contentDao: ContentTable,
                                  private val syllabusItemProgressDao: SyllabusItemProgressTable,
                                  private val logger: Logger) : ParsingHandler {

    override fun onStart() {/*nothing*/}

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        try {
            val rootDto = parser.readValueAs(CourseProgressRootDto::class.java)
            rootDto.incompleteItems.forEach {
                syncCourseItem(it)
            }
        } catch (e: Exception) {
            logger.logError(app.sync.syllabus.SyllabusProgressSyncHandler::class.java.simpleName, e, Log.getStackTraceString(e))
            syncResult.setError(e)
        }
    }

    override fun onFinish() {/*nothing*/}

    /**
     * Items in completedIds are written as completed and every other id from itemIds as not
     * completed; for example, itemIds [a, b, c] with completedIds [b] writes b as complete, then a
     * and c as incomplete.
     */
    private fun syncCourseItem(incomplete: CourseIncompleteDto) {
        val atLeastOneItemNotComplete: MutableList<String> = mutableListOf()
        atLeastOneItemNotComplete.addAll(incomplete.itemIds)

        // An id that is in completedIds but not in itemIds is still written as completed; remove
        // then has nothing to drop.
        incomplete.completedIds.forEach { itemId ->
            atLeastOneItemNotComplete.remove(itemId)
            syllabusItemProgressDao.upsertPreservingSync(
                    model = SyllabusItemProgress(
                        needsToSync = false,
                        id = itemId,
                        completed = true
                    ),
                    force = false,
                )
        }

        atLeastOneItemNotComplete.forEach { itemId ->
            syllabusItemProgressDao.upsertPreservingSync(
                    model = SyllabusItemProgress(
                        needsToSync = false,
                        id = itemId,
                        completed = false
                    ),
                    force = false,
            )
        }

        // A missing percentage is stored as 0, while a missing course id skips the content update
        // altogether.
        val percentComplete = incomplete.percentComplete ?: 0
        incomplete.courseId?.let { courseId ->
            contentDao.updateProgress(
                    progress = percentComplete,
                    contentId = courseId
            )
        }
    }
}
