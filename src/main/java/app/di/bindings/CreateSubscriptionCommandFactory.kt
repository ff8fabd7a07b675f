/*
 * Builds a CreateSubscriptionCommand from five container lookups: parsing manager, logger, table
 * registry, membership API and subscription sync handler. The handler argument has the type that
 * DataBundleFactory returns.
 */
package app.di.bindings

import app.community.membership.GroupMembershipApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.subscription.command.CreateSubscriptionCommand
import app.sync.community.CommunitySubscriptionSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object CreateSubscriptionCommandFactory :
    Function1<NoArgBindingKodein<*>, CreateSubscriptionCommand> {
    /**
     * TableRegistry is passed as daoCache and GroupMembershipApi as service, and every lookup is
     * untagged.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>) =
        CreateSubscriptionCommand(parsingProvider =
            `$this$provider`.dkodein.Instance(TT(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.dkodein.Instance(TT(Logger::class.java), null), daoCache =
            `$this$provider`.dkodein.Instance(TT(TableRegistry::class.java), null), service =
            `$this$provider`.dkodein.Instance(TT(GroupMembershipApi::class.java), null), handler =
            `$this$provider`.dkodein.Instance(TT(CommunitySubscriptionSyncHandler::class.java), null))
}
