package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.community.badge.BadgeRepository
import app.badge.command.BadgeDetailCommand
import app.sync.badge.BadgeSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

object FiveDependencyFactoryF0 : Function1<i_2<Any>, BadgeDetailCommand> {
  override fun invoke(scope: i_2<Any>): BadgeDetailCommand {
    // Unlike the other command factories, the repository and sync handler are resolved first,
    // matching BadgeDetailCommand's parameter order.
    val token = f_2(BadgeRepository::class.java)
    val dep0 = scope.c().a(token, null)
    val token1 = f_2(BadgeSyncHandler::class.java)
    val dep1 = scope.c().a(token1, null)
    val token2 = f_2(ParsingManagerContract::class.java)
    val dep2 = scope.c().a(token2, null)
    val token3 = f_2(Logger::class.java)
    val dep3 = scope.c().a(token3, null)
    val token4 = f_2(TableRegistry::class.java)
    val dep4 = scope.c().a(token4, null)
    // Keep dep0 to dep4 aligned with that order.
    val service = BadgeDetailCommand(dep0, dep1, dep2, dep3, dep4)
    return service
  }
}
