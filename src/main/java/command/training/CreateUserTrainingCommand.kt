/*
 * Sync command that sends the command's UserTraining entity through
 * UserTrainingOperations.createUserTraining, along with the caller's MultiAuthProvider. getParsers
 * maps only the "data" key, to UserTrainingSync. The other constructor values go to the
 * AbstractGetSyncCommand base.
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
import com.branera.core.model.profile.trainings.UserTraining
import okhttp3.ResponseBody
import retrofit2.Call

class CreateUserTrainingCommand(parsingProvider: ParsingManagerContract,
                                logger: Logger,
                                daoCache: TableRegistry,
                                private val service: UserTrainingOperations,
                                private val handler: UserTrainingSync)
    : AbstractGetSyncCommand<UserTraining>(parsingProvider, logger, daoCache){

    /**
     * The returned name is not the class name, so anything that matches on commandName must use
     * this exact string.
     */
    override val commandName: String
        get() = "CreateNewUserTrainingCommand"

    override fun getParsers(): Map<String, ParsingHandler>
        = HashMap<String, ParsingHandler>().apply {
            put("data", handler)
        }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? = service.createUserTraining(authenticationModel, entity)
}
