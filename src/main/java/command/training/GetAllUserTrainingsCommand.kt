/*
 * Sync command that calls UserTrainingOperations.getUserTrainings with only the caller's
 * MultiAuthProvider. No entity is sent, although the base type is declared with String. getParsers
 * maps only the "data" key, to UserTrainingSync. The create, update and delete training commands
 * use the same handler type, so all four route their "data" through one kind of parser.
 */
package command.training

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.sync.trainings.UserTrainingSync
import app.trainings.api.UserTrainingOperations
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

class GetAllUserTrainingsCommand(parsingProvider: ParsingManagerContract,
                                 logger: Logger,
                                 daoCache: TableRegistry,
                                 private val service: UserTrainingOperations,
                                 private val handler: UserTrainingSync) :
        AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {
    override val commandName: String
        get() = "GetAllUserTrainingsCommand"

    override fun getParsers(): Map<String, ParsingHandler>
        = HashMap<String, ParsingHandler>().apply {
            put("data", handler)
        }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? = service.getUserTrainings(authenticationModel)
}
