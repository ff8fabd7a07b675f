package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.community.CommunityApi
import app.resources.ids.community.command.DeleteCommunityMessageCommand
import app.sync.community.CommunityMessageSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a DeleteCommunityMessageCommand with the same five dependencies, in the same order, as
 * the create and update message factories.
 */
object ObserverServiceFactoryH : Function1<i_2<Any>, DeleteCommunityMessageCommand> {
  override fun invoke(scope: i_2<Any>): DeleteCommunityMessageCommand {
    val token = f_2(ParsingManagerContract::class.java)
    val dep0 = scope.c().a(token, null)
    val token1 = f_2(Logger::class.java)
    val dep1 = scope.c().a(token1, null)
    val token2 = f_2(TableRegistry::class.java)
    val dep2 = scope.c().a(token2, null)
    val token3 = f_2(CommunityApi::class.java)
    val dep3 = scope.c().a(token3, null)
    val token4 = f_2(CommunityMessageSyncHandler::class.java)
    val dep4 = scope.c().a(token4, null)
    // This is a positional call, so the lookup order above must match the constructor's
    // parameters.
    val service = DeleteCommunityMessageCommand(dep0, dep1, dep2, dep3, dep4)
    return service
  }
}
