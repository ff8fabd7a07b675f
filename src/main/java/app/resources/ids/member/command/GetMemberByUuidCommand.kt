/*
 * Fetches one member record by uuid from the member service and parses the streamed reply with the
 * community member sync handler. The uuid comes from entity when it is set and otherwise from the
 * last known user uuid kept in app settings. This lets the command run without a caller-supplied
 * uuid.
 */
package app.resources.ids.member.command

import com.branera.core.model.auth.MultiAuthProvider

import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.playback.settings.AppSettings
import app.membership.MemberApi
import app.sync.community.CommunityMemberSyncHandler
import app.sync.command.AbstractGetSyncCommand
import okhttp3.ResponseBody
import retrofit2.Call

class GetMemberByUuidCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    private val parameterManager: AppSettings,
    private val service: MemberApi,
    private val handler: CommunityMemberSyncHandler) :
    AbstractGetSyncCommand<String>(parsingProvider ,logger , daoCache) {

    override val commandName: String = "GetMemberByUuidCommand"

    override fun isStreaming(): Boolean = true

    override fun getParsers(): Map<String, ParsingHandler> {
        return hashMapOf(
            "" to handler
        )
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // The Elvis operator tests only for null. A non-null entity is therefore always used as
        // is, and the settings value is read only when entity is null.
        val uuid = entity ?: parameterManager.lastKnownUserUuid
        return service.getMemberByUuid(authenticationModel, uuid)
    }

}
