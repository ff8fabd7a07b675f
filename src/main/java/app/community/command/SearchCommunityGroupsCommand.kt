/*
 * Lists the community groups that match the CommunityGroupQuery held in entity and asks the
 * service to include members and group options. The response goes to communityGroupHandler under
 * the "rows" key. No other command here uses that key.
 */
package app.community.command

import app.community.filter.CommunityFilterDto as CommunityFilter
import app.community.filter.CommunityIncludeType
import app.community.group.CommunityGroupRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.sync.community.CommunityGroupSyncHandler
import app.community.group.CommunityGroupRepository.CommunityGroupQuery
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

class SearchCommunityGroupsCommand(
        parsingProvider: ParsingManagerContract,
        braneRaLogger: Logger,
        daoCache: TableRegistry,
        val service: CommunityGroupRepository,
        val communityGroupHandler: CommunityGroupSyncHandler)
    : AbstractGetSyncCommand<CommunityGroupQuery>(parsingProvider, braneRaLogger, daoCache) {

    override fun getParsers(): Map<String, ParsingHandler> {
        val parsers: MutableMap<String, ParsingHandler> = HashMap()
        // This is the same handler type the single-group commands use, but it is registered under
        // "rows" instead of the empty key or "schema".
        parsers["rows"] = communityGroupHandler
        return parsers
    }

    /**
     * A new filter holding exactly MEMBER and COMMUNITY_GROUP_OPTIONS is built on each call, so
     * these includes are fixed and are not taken from entity.
     */
    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? = service
            .listCommunityGroups(authenticationModel, entity, CommunityFilter(mutableListOf(CommunityIncludeType.MEMBER, CommunityIncludeType.COMMUNITY_GROUP_OPTIONS)))

    override val commandName: String get() {
        return "SearchCommunityGroupsCommand"
    }
}
