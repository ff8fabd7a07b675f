/*
 * Builds a BadgeDetailCommand from five untagged bindings resolved through the scope's dkodein.
 * Unlike the community command factories, it puts the badge repository and sync handler first. The
 * parser, logger and table registry follow after them.
 */
package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.community.badge.BadgeRepository
import app.badge.command.BadgeDetailCommand
import app.sync.badge.BadgeSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object FiveDependencyFactoryF0 : Function1<NoArgBindingKodein<Any>, BadgeDetailCommand> {
  override fun invoke(scope: NoArgBindingKodein<Any>): BadgeDetailCommand {
    val token = TT(BadgeRepository::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    // BadgeSyncHandler is the type that DefaultInstanceFactoryG0 builds with no dependencies.
    val token1 = TT(BadgeSyncHandler::class.java)
    val dep1 = scope.dkodein.Instance(token1, null)
    val token2 = TT(ParsingManagerContract::class.java)
    val dep2 = scope.dkodein.Instance(token2, null)
    val token3 = TT(Logger::class.java)
    val dep3 = scope.dkodein.Instance(token3, null)
    val token4 = TT(TableRegistry::class.java)
    val dep4 = scope.dkodein.Instance(token4, null)
    // The argument order is repository, sync handler, parser, logger, table registry. It must
    // match BadgeDetailCommand's parameters, not the order the other factories use.
    val service = BadgeDetailCommand(dep0, dep1, dep2, dep3, dep4)
    return service
  }
}
