/*
 * Sends the held list of user links to UserProfileApi.updateUserLinks and, after the base sync run
 * reports completion, inserts that same list into the local user link table. No parsers are
 * registered, so the stored rows come from the list that was sent, not from the response body.
 */
package app.command.profile

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.profile.UserLinkTable
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import app.user.profile.remote.UserProfileApi
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.profile.UserLink

class BulkUpdateUserSocialLinksCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    val service: UserProfileApi,
    val userLinkDao: UserLinkTable,
) : AbstractGetSyncCommand<List<UserLink>>(parsingProvider, logger, daoCache) {

    override val commandName = "BulkUpdateUserSocialLinksCommand"

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        val result = super.execute(authenticationModel)
        // Links are stored only when the base run completed, so on failure the local table is left
        // unchanged; a null entity skips the insert entirely.
        if (result.isSyncComplete) {
            entity?.let { links ->
                userLinkDao.insertAll(links)
            }
        }
        return result
    }

    override fun getParsers(): MutableMap<String, ParsingHandler> {
        return mutableMapOf()
    }

    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<okhttp3.ResponseBody>? {
        return service.updateUserLinks(authenticationModel, entity)
    }

    override fun isStreaming(): Boolean {
        return true
    }

}
