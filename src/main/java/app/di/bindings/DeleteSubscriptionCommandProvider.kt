/*
 * Assembles a DeleteSubscriptionCommand from five untagged bindings: the parsing manager contract,
 * logger, table registry, group membership API and app settings. Each is looked up in turn through
 * scope.dkodein, and the results are passed straight to the constructor in that order.
 */
package app.di.bindings

import app.community.membership.GroupMembershipApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.playback.settings.AppSettings
import app.storage.tables.TableRegistry
import app.subscription.command.DeleteSubscriptionCommand
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object DeleteSubscriptionCommandProvider : Function1<NoArgBindingKodein<*>, DeleteSubscriptionCommand> {
    override fun invoke(scope: NoArgBindingKodein<*>): DeleteSubscriptionCommand {
        // Each lookup is by exact class with a null tag. If no untagged binding exists for the
        // class, the lookup fails and no command is built, because the result type is non-null.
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
        val appSettings = scope.dkodein.Instance(
            TT(AppSettings::class.java),
            null
        )
        return app.subscription.command.DeleteSubscriptionCommand(
            parsingManagerContract,
            logger,
            tableRegistry,
            groupMembershipApi,
            appSettings
        )
    }
}
