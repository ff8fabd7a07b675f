/*
 * Assembles a ListUserSubscriptionsCommand from six untagged bindings, more than any other
 * provider here. It takes the three common command dependencies plus GroupMembershipApi,
 * CommunitySubscriptionSyncHandler and AppSettings. The lookups run in the order listed, and each
 * result goes to the constructor in the same position.
 */
package app.di.bindings

import app.community.membership.GroupMembershipApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.playback.settings.AppSettings
import app.storage.tables.TableRegistry
import app.subscription.command.ListUserSubscriptionsCommand
import app.sync.community.CommunitySubscriptionSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ListUserSubscriptionsCommandProvider : Function1<NoArgBindingKodein<*>, ListUserSubscriptionsCommand> {
    override fun invoke(scope: NoArgBindingKodein<*>): ListUserSubscriptionsCommand {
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
        // The sync handler sits between the membership API and the settings in the argument list.
        val communitySubscriptionSyncHandler: CommunitySubscriptionSyncHandler = scope.dkodein.Instance(
            TT(CommunitySubscriptionSyncHandler::class.java),
            null
        )
        // AppSettings is resolved last and passed last. The delete command also takes it, while
        // the group lookup command does not.
        val appSettings = scope.dkodein.Instance(
            TT(AppSettings::class.java),
            null
        )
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
