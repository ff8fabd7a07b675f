/*
 * Supplies a DeleteCommunityMessageCommand for a Kodein no-arg binding. It resolves five untagged
 * dependencies and passes them to the constructor by position. Each invoke builds a new command,
 * and no state is kept in this object.
 */
package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.community.CommunityApi
import app.resources.ids.community.command.DeleteCommunityMessageCommand
import app.sync.community.CommunityMessageSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ObserverServiceFactoryH : Function1<NoArgBindingKodein<Any>, DeleteCommunityMessageCommand> {
  override fun invoke(scope: NoArgBindingKodein<Any>): DeleteCommunityMessageCommand {
    val token = TT(ParsingManagerContract::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    val token1 = TT(Logger::class.java)
    val dep1 = scope.dkodein.Instance(token1, null)
    val token2 = TT(TableRegistry::class.java)
    val dep2 = scope.dkodein.Instance(token2, null)
    val token3 = TT(CommunityApi::class.java)
    val dep3 = scope.dkodein.Instance(token3, null)
    val token4 = TT(CommunityMessageSyncHandler::class.java)
    val dep4 = scope.dkodein.Instance(token4, null)
    // This uses the same five dependencies, in the same order, as the create and update message
    // factories.
    val service = DeleteCommunityMessageCommand(dep0, dep1, dep2, dep3, dep4)
    return service
  }
}
