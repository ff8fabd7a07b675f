/*
 * Builds a DeleteSubscriptionByIdCommand from the parsing manager, logger, table registry and
 * group membership API, each resolved untagged from Kodein.
 */
package app.di.bindings

import app.community.membership.GroupMembershipApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.subscription.command.DeleteSubscriptionByIdCommand
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object DeleteSubscriptionByIdCommandFactory :
    Function1<NoArgBindingKodein<*>, DeleteSubscriptionByIdCommand> {
    /**
     * Unlike CreateSubscriptionCommandFactory, no sync handler is looked up. The other four
     * arguments are resolved the same way and in the same order.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>) =
        DeleteSubscriptionByIdCommand(parsingProvider =
            `$this$provider`.dkodein.Instance(TT(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.dkodein.Instance(TT(Logger::class.java), null), daoCache =
            `$this$provider`.dkodein.Instance(TT(TableRegistry::class.java), null), service =
            `$this$provider`.dkodein.Instance(TT(GroupMembershipApi::class.java), null))
}
