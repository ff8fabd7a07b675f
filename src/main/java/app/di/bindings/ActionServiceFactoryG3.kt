package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.community.group.CommunityGroupRepository
import app.community.command.CreateCommunityGroupCommand
import app.sync.community.CommunityGroupSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a CreateCommunityGroupCommand from five lookups. If any lookup throws, no command is
 * built.
 */
object ActionServiceFactoryG3 : Function1<i_2<Any>, CreateCommunityGroupCommand> {
  override fun invoke(scope: i_2<Any>): CreateCommunityGroupCommand {
    val token = f_2(ParsingManagerContract::class.java)
    val dep0 = scope.c().a(token, null)
    val token1 = f_2(Logger::class.java)
    val dep1 = scope.c().a(token1, null)
    val token2 = f_2(TableRegistry::class.java)
    val dep2 = scope.c().a(token2, null)
    val token3 = f_2(CommunityGroupRepository::class.java)
    val dep3 = scope.c().a(token3, null)
    val token4 = f_2(CommunityGroupSyncHandler::class.java)
    val dep4 = scope.c().a(token4, null)
    // The order is parsing manager, logger, table registry, repository, then sync handler,
    // matching the constructor's positional parameters.
    val service = CreateCommunityGroupCommand(dep0, dep1, dep2, dep3, dep4)
    return service
  }
}
