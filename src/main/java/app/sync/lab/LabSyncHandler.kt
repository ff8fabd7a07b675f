package app.sync.lab

import android.util.Log
import app.lab.store.LabRepository
import app.logging.Logger
import app.parsing.handler.ParsingHandler
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.branera.branera.model.ca.Lab
import com.branera.branera.model.ca.LabTask
import com.branera.branera.model.ca.LabTaskTest

/**
 * Updates tasks and tasks tests individually as part of the Labs call.
 */
class LabSyncHandler(private val labsManager: LabRepository, private val logger: Logger) : ParsingHandler {
    /**
     * Cleared at start and finish, so a stored lab never carries over between syncs.
     */
    private var currentLab: Lab? = null

    override fun onStart() {
        currentLab = null
    }

    override fun onFinish() {
        currentLab = null
    }

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        try {
            syncLab(parser.readValueAs(Lab::class.java))
        } catch (e: Exception) {
            logger.logError("LabHandler", e, Log.getStackTraceString(e))
            syncResult.setError(e)
        }
    }

    private fun syncLab(lab: Lab?) {
        if (lab == null) {
            return
        }

        // When no stored lab exists, the cleanup below is skipped and the parsed lab is simply
        // saved.
        currentLab = labsManager.findById(lab.id)

        // Stored videos whose id appears in the parsed lab are dropped from the stored list;
        // parsed videos without an id are ignored, and stored videos without an id never match.
        currentLab?.let {
            //find any videos that are no longer on the lab, and remove them
            lab.videos.mapNotNull { item ->
                item.id
            }.forEach { intId ->
                it.videos.indexOfFirst { video ->
                    video.id?.let {
                        intId == it
                    } ?: false
                }.let { indexFound ->
                    if (indexFound >= 0) {
                        it.videos.removeAt(indexFound)
                    }
                }
            }
            // Whatever is left was not in the parsed lab and is deleted.
            it.videos.forEach { video ->
                labsManager.deleteVideo(video)
            }

            //find any tasks that are no longer on the lab, and remove them
            lab.tasks.forEach { parsedTask ->
                val (index, task) = it.tasks.withIndex().find { indexedTask ->
                    indexedTask.value.id == parsedTask.id
                }.let { indexedTask ->
                    Pair(indexedTask?.index ?: -1,  indexedTask?.value)
                }

                // True only when a stored task matched, so matched tasks leave the list and
                // survive the deletion below.
                if(syncTaskTests(parsedTask, task)) {
                    if (index >= 0) {
                        it.tasks.removeAt(index)
                    }
                }
            }

            //delete any remaining values since they were not updates and not present in the new list
            it.tasks.forEach { task ->
                labsManager.deleteTask(task)
            }
        }

        // Saves the parsed lab whether or not a stored one existed.
        labsManager.insertOrUpdate(lab)
    }

    /**
     * Mutates the stored task's test list: tests still present are removed from it, and the
     * leftovers are deleted.
     */
    private fun syncTaskTests(parsedTask: LabTask, savedTask: LabTask?): Boolean {
        if (savedTask == null) {
            // No stored task means nothing to clean up and nothing to remove from the stored task
            // list.
            return false
        } else {
            //tests still present, drop them from the saved list
            parsedTask.serverTests.mapNotNull {
                it.id
            }.forEach {
                val index = savedTask.serverTests.indexOfFirst { oldId ->
                    oldId.id == it
                }
                if (index >= 0) {
                    savedTask.serverTests.removeAt(index)
                }
            }

            //delete any tests that remain.
            //insert or update will handle the rest of the cleanup.
            savedTask.serverTests.forEach {
                labsManager.deleteTaskTest(it)
            }
        }

        //returned that there is a value to be removed from the old list
        return true
    }
}
