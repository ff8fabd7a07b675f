/*
 * Produces a GetSubscriptionsForGroupCommand from the parsing manager contract, logger, table
 * registry, GroupMembershipApi and CommunitySubscriptionSyncHandler, all taken from untagged
 * bindings. It shares its first four dependencies with the delete and list subscription providers.
 * It takes no AppSettings and adds the sync handler instead.
 */
package app.di.bindings

import app.community.membership.GroupMembershipApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.subscription.command.GetSubscriptionsForGroupCommand
import app.sync.community.CommunitySubscriptionSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object GetSubscriptionsForGroupCommandProvider : Function1<NoArgBindingKodein<*>, GetSubscriptionsForGroupCommand> {
    override fun invoke(scope: NoArgBindingKodein<*>): GetSubscriptionsForGroupCommand {
        val parsingManagerContract = scope.dkodein.Instance(
            TT(ParsingManagerContract::class.java),
            null
        )
        val logger = scope.dkodein.Instance(
            TT(Logger::class.java),
            null
        )
        val tableRegistry = scope.dkodein.Instance(
            TT(TableRegistry::class.java),
            null
        )
        val groupMembershipApi = scope.dkodein.Instance(
            TT(GroupMembershipApi::class.java),
            null
        )
        val communitySubscriptionSyncHandler: CommunitySubscriptionSyncHandler = scope.dkodein.Instance(
            TT(CommunitySubscriptionSyncHandler::class.java),
            null
        )
        // The three common dependencies come first, then the membership API, then the sync
        // handler, since the constructor reads them by position.
        return app.subscription.command.GetSubscriptionsForGroupCommand(
            parsingManagerContract,
            logger,
            tableRegistry,
            groupMembershipApi,
            communitySubscriptionSyncHandler
        )
    }
}
