package app.di.bindings

import app.community.membership.GroupMembershipApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.subscription.command.CreateSubscriptionCommand
import app.sync.community.CommunitySubscriptionSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

object CreateSubscriptionCommandFactory :
    Function1<i_2<*>, CreateSubscriptionCommand> {
    /**
     * Takes CommunitySubscriptionSyncHandler, which DataBundleFactory builds.
     * DeleteSubscriptionByIdCommandFactory uses the same GroupMembershipApi but passes no sync
     * handler.
     */
    override operator fun invoke(`$this$provider`: i_2<*>) =
        CreateSubscriptionCommand(parsingManager =
            `$this$provider`.c().a(f_2(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.c().a(f_2(Logger::class.java), null), tableRegistry =
            `$this$provider`.c().a(f_2(TableRegistry::class.java), null), membershipApi =
            `$this$provider`.c().a(f_2(GroupMembershipApi::class.java), null), subscriptionSyncHandler =
            `$this$provider`.c().a(f_2(CommunitySubscriptionSyncHandler::class.java), null))
}
