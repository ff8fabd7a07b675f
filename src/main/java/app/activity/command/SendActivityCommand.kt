/*
 * Sends one user activity to the tracker service and keeps the local syllabus item progress table
 * in step with it. execute writes the item's progress before calling the inherited execute, which
 * makes the request from createCall. It writes the progress again only when the result reports a
 * complete sync. getParsers returns an empty map, so no handler is registered for the response.
 */
package app.activity.command

import app.activity.ActivityTracker
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.data.notecard.SyllabusItemProgressTable
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.SyllabusItemProgress
import com.branera.branera.model.activity.ActivityVerb
import com.branera.branera.model.activity.UserActivity
import okhttp3.ResponseBody

class SendActivityCommand(parsingProvider: ParsingManagerContract, braneRaLogger: Logger, daoCache: TableRegistry, private val service: ActivityTracker, private val progressDao: SyllabusItemProgressTable) : AbstractGetSyncCommand<UserActivity> (parsingProvider, braneRaLogger, daoCache) {

    override fun getParsers(): Map<String, ParsingHandler> {
        return HashMap()
    }

    override val commandName: String
        get() = "SendActivityCommand"

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        val activity = entity;
        // With no entity or a blank remoteId, both progress writes are skipped, but the inherited
        // execute still runs.
        val remoteId =  activity?.remoteId ?: ""
        // Only the COMPLETED verb stores true; any other verb, or a null entity, stores false.
        val completed = (activity?.verb == ActivityVerb.COMPLETED)
        if (remoteId.isNotBlank()) {
            // Written before the request with the third flag true, so the row exists even when the
            // sync later fails.
            progressDao.insertOrUpdate(SyllabusItemProgress(remoteId, completed, true))
        }
        val res = super.execute(authenticationModel)

        // On an incomplete result the row keeps the true flag from the first write; only a
        // complete sync rewrites it with false.
        if (res.isSyncComplete) {
            if (remoteId.isNotBlank()) {
                progressDao.insertOrUpdate(SyllabusItemProgress(remoteId, completed, false))
            }
        }

        return res;
    }

    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        // entity may be null and is passed to sendActivity as it is.
        return service.sendActivity(authenticationModel, entity)
    }
}
