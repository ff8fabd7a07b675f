package app.di.bindings

import app.community.membership.GroupMembershipApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.playback.settings.AppSettings
import app.storage.tables.TableRegistry
import app.subscription.command.ListUserSubscriptionsCommand
import app.sync.community.CommunitySubscriptionSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a new ListUserSubscriptionsCommand per call. It combines the extra dependencies of the
 * delete and group-subscription commands: the sync handler and AppSettings.
 */
object ListUserSubscriptionsCommandProvider : Function1<i_2<*>, ListUserSubscriptionsCommand> {
    override fun invoke(scope: i_2<*>): ListUserSubscriptionsCommand {
        val parsingManagerContract = scope.c().a(
            f_2(ParsingManagerContract::class.java),
            null
        )
        val logger = scope.c().a(
            f_2(Logger::class.java),
            null
        )
        val tableRegistry = scope.c().a(
            f_2(TableRegistry::class.java),
            null
        )
        val groupMembershipApi = scope.c().a(
            f_2(GroupMembershipApi::class.java),
            null
        )
        val communitySubscriptionSyncHandler: CommunitySubscriptionSyncHandler = scope.c().a(
            f_2(CommunitySubscriptionSyncHandler::class.java),
            null
        )
        val appSettings = scope.c().a(
            f_2(AppSettings::class.java),
            null
        )
        // Six positional arguments; the sync handler precedes AppSettings, and both come after the
        // four shared dependencies.
        return app.subscription.command.ListUserSubscriptionsCommand(
            parsingManagerContract,
            logger,
            tableRegistry,
            groupMembershipApi,
            communitySubscriptionSyncHandler,
            appSettings
        )
    }
}
