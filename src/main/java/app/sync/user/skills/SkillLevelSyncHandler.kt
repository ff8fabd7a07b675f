package app.sync.user.skills

import android.util.Log

import com.fasterxml.jackson.core.JsonParser
import com.branera.core.model.profile.skills.SkillLevel

import app.parsing.handler.ParsingHandler
import app.db.skills.SkillLevelTable
import app.logging.Logger
import app.sync.SyncResult

class SkillLevelSyncHandler(val logger: Logger,
                            val skillLevelDao: SkillLevelTable) : ParsingHandler {

    /**
     * Ids stored locally at onStart that the feed has not yet returned. Whatever is left at
     * onFinish is deleted.
     */
    val currentLevelsById: MutableList<String> = mutableListOf()

    override fun onFinish() {
        // Remove all records that we did not update, which are no longer on the server.
        currentLevelsById.forEach {
            // If handle stopped early on an exception, the list was cleared and nothing is
            // deleted here.
            skillLevelDao.deleteById(it)
        }
    }

    override fun onStart() {
        // Retrieve an initial set of levels.
        currentLevelsById.clear()
        skillLevelDao.getAll().forEach {
            it.id?.let {
                currentLevelsById.add(it)
            }
        }
    }

    override fun handle(syncResult: SyncResult, parser: JsonParser) {

        var skillLevel: SkillLevel
        try {
            val iterator = parser.readValuesAs(SkillLevel::class.java)
            while (iterator.hasNext()) {
                skillLevel = iterator.next()
                // A level without an id is neither stored nor marked as seen.
                skillLevel.id?.let {
                    skillLevelDao.insertOrUpdate(skillLevel)
                    currentLevelsById.remove(it)
                }
            }
        } catch (e: Exception) {
            logger.logError(SkillLevelSyncHandler::class.java.simpleName, e, Log.getStackTraceString(e))
            syncResult.error = e
            currentLevelsById.clear()
        }
    }


}
