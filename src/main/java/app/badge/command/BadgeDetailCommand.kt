/*
 * Fetches one badge's detail for the String id held in entity and returns the badge with the sync
 * result. The inherited execute sends the request that createCall builds and passes the response
 * to badgeHandler under the empty parser key. This override then reads the badge back from that
 * same handler, so the handler is state shared between parsing and building the result.
 */
package app.badge.command

import app.community.badge.BadgeRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.badge.BadgeSyncHandler
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

class BadgeDetailCommand(val badgeService: BadgeRepository, val badgeHandler: BadgeSyncHandler, parsingProvider: ParsingManagerContract, logger: Logger, daoCache: TableRegistry) :
        AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        val syncResult = super.execute(authenticationModel)
        // The badge is copied only when the sync completed; otherwise syncEntityResult stays as
        // the base execute set it, and the badge is never read.
        if (syncResult.isSyncComplete) {
            syncResult.syncEntityResult = badgeHandler.badge
        }
        return syncResult
    }

    override fun getParsers(): Map<String, ParsingHandler> {
        val parsers: MutableMap<String, ParsingHandler> = HashMap()
        parsers[""] = badgeHandler
        return parsers
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody> {
        return badgeService.getBadge(authenticationModel, entity)
    }

    override fun isStreaming(): Boolean {
        return true
    }

    override val commandName: String get() {
        return "GetBadgeDetailCommand"
    }
}
