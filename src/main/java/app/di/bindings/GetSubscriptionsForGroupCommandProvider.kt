package app.di.bindings

import app.community.membership.GroupMembershipApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.subscription.command.GetSubscriptionsForGroupCommand
import app.sync.community.CommunitySubscriptionSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a new GetSubscriptionsForGroupCommand per call. It has the same first four dependencies
 * as DeleteSubscriptionCommandProvider, but takes a CommunitySubscriptionSyncHandler instead of
 * AppSettings.
 */
object GetSubscriptionsForGroupCommandProvider : Function1<i_2<*>, GetSubscriptionsForGroupCommand> {
    override fun invoke(scope: i_2<*>): GetSubscriptionsForGroupCommand {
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
        // Positional arguments; the sync handler must stay last to match the constructor.
        return app.subscription.command.GetSubscriptionsForGroupCommand(
            parsingManagerContract,
            logger,
            tableRegistry,
            groupMembershipApi,
            communitySubscriptionSyncHandler
        )
    }
}
