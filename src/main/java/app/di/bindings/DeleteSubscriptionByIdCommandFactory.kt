package app.di.bindings

import app.community.membership.GroupMembershipApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.subscription.command.DeleteSubscriptionByIdCommand
import q.c.a.f_2
import q.c.a.k0.i_2

object DeleteSubscriptionByIdCommandFactory :
    Function1<i_2<*>, DeleteSubscriptionByIdCommand> {
    /**
     * Needs only GroupMembershipApi beyond the shared three; unlike
     * CreateSubscriptionCommandFactory, it passes no CommunitySubscriptionSyncHandler.
     */
    override operator fun invoke(`$this$provider`: i_2<*>) =
        DeleteSubscriptionByIdCommand(parsingManager =
            `$this$provider`.c().a(f_2(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.c().a(f_2(Logger::class.java), null), tableRegistry =
            `$this$provider`.c().a(f_2(TableRegistry::class.java), null), membershipApi =
            `$this$provider`.c().a(f_2(GroupMembershipApi::class.java), null))
}
