/*
 * Produces an UpdateCommunityThreadCommand whenever its Kodein binding asks for one. It resolves
 * the parser, logger, table registry, CommunityThreadApi and CommunityThreadSyncHandler by type
 * token, always without a tag. The results are then passed by position, and nothing is cached in
 * this object between calls.
 */
package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.community.threads.CommunityThreadApi
import app.community.thread.command.UpdateCommunityThreadCommand
import app.sync.community.CommunityThreadSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ContextServiceFactoryE : Function1<NoArgBindingKodein<Any>, UpdateCommunityThreadCommand> {
  override fun invoke(scope: NoArgBindingKodein<Any>): UpdateCommunityThreadCommand {
    val token = TT(ParsingManagerContract::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    val token1 = TT(Logger::class.java)
    val dep1 = scope.dkodein.Instance(token1, null)
    val token2 = TT(TableRegistry::class.java)
    val dep2 = scope.dkodein.Instance(token2, null)
    val token3 = TT(CommunityThreadApi::class.java)
    val dep3 = scope.dkodein.Instance(token3, null)
    val token4 = TT(CommunityThreadSyncHandler::class.java)
    val dep4 = scope.dkodein.Instance(token4, null)
    // The thread-specific API and sync handler come fourth and fifth, after the three shared
    // dependencies. The constructor expects them in that position.
    val service = UpdateCommunityThreadCommand(dep0, dep1, dep2, dep3, dep4)
    return service
  }
}
