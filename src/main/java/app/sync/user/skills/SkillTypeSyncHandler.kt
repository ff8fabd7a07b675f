package app.sync.user.skills

import android.util.Log

import com.fasterxml.jackson.core.JsonParser
import com.branera.core.model.profile.skills.SkillType

import app.parsing.handler.ParsingHandler
import app.db.skills.SkillTypeTable
import app.logging.Logger
import app.sync.SyncResult

class SkillTypeSyncHandler(val logger: Logger,
                           val skillTypeDao: SkillTypeTable) : ParsingHandler {

    /**
     * Ids stored locally at onStart that the feed has not yet returned. Whatever is left at
     * onFinish is deleted.
     */
    val currentTypesById: MutableList<String> = mutableListOf()

    override fun onFinish() {
        // Remove all records that we did not update, which are no longer on the server.
        currentTypesById.forEach {
            // If handle stopped early on an exception, the list was cleared there and nothing
            // is deleted here.
            skillTypeDao.deleteById(it)
        }
    }

    override fun onStart() {
        // Retrieve an initial set of types.
        currentTypesById.clear()
        skillTypeDao.getAll().forEach {
            it.id?.let {
                currentTypesById.add(it)
            }
        }
    }

    override fun handle(syncResult: SyncResult, parser: JsonParser) {

        var skillType: SkillType
        try {
            val iterator = parser.readValuesAs(SkillType::class.java)
            while (iterator.hasNext()) {
                skillType = iterator.next()
                // A type without an id is neither stored nor marked as seen.
                skillType.id?.let {
                    skillTypeDao.insertOrUpdate(skillType)
                    currentTypesById.remove(it)
                }
            }
        } catch (e: Exception) {
            logger.logError(SkillTypeSyncHandler::class.java.simpleName, e, Log.getStackTraceString(e))
            syncResult.error = e
            currentTypesById.clear()
        }
    }


}
