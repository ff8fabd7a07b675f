/*
 * Sync command that calls UserTrainingOperations.getAllTrainings with only the caller's
 * MultiAuthProvider. No entity is sent, even though the base type is declared with String, because
 * createCall never reads the entity. The parsing provider, logger and table registry go to the
 * AbstractGetSyncCommand base, and getParsers maps the single "data" key to TrainingTypeHandler.
 */
package command.training

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.sync.trainings.TrainingTypeHandler
import app.trainings.api.UserTrainingOperations
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

class GetAllPossibleTrainingsCommand(parsingProvider: ParsingManagerContract,
                                     logger: Logger,
                                     daoCache: TableRegistry,
                                     private val service: UserTrainingOperations,
                                     private val handler: TrainingTypeHandler) :
        AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {
    /**
     * Unlike the create, update and delete commands, this name matches the class name.
     */
    override val commandName: String
        get() = "GetAllPossibleTrainingsCommand"

    /**
     * Only "data" is parsed, by TrainingTypeHandler into the training types table.
     */
    override fun getParsers(): Map<String, ParsingHandler>
        = HashMap<String, ParsingHandler>().apply {
            put("data", handler)
        }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? = service.getAllTrainings(authenticationModel)
}
