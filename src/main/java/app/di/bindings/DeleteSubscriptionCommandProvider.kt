package app.di.bindings

import app.community.membership.GroupMembershipApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.playback.settings.AppSettings
import app.storage.tables.TableRegistry
import app.subscription.command.DeleteSubscriptionCommand
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Stateless provider: each invocation builds a new DeleteSubscriptionCommand from the scope, so no
 * instance is shared between calls.
 */
object DeleteSubscriptionCommandProvider : Function1<i_2<*>, DeleteSubscriptionCommand> {
    override fun invoke(scope: i_2<*>): DeleteSubscriptionCommand {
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
        val appSettings = scope.c().a(
            f_2(AppSettings::class.java),
            null
        )
        // Arguments are positional; keep them in the constructor's parameter order, with
        // AppSettings last.
        return app.subscription.command.DeleteSubscriptionCommand(
            parsingManagerContract,
            logger,
            tableRegistry,
            groupMembershipApi,
            appSettings
        )
    }
}
