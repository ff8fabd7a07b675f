/*
 * Builds a new CreateCommunityGroupCommand each time a Kodein no-arg binding calls invoke. It
 * resolves five collaborators from the scope's container by type token and hands them to the
 * constructor by position. Nothing is stored here, so whether callers share one command depends on
 * how the binding that uses this function is declared.
 */
package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.community.group.CommunityGroupRepository
import app.community.command.CreateCommunityGroupCommand
import app.sync.community.CommunityGroupSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ActionServiceFactoryG3 : Function1<NoArgBindingKodein<Any>, CreateCommunityGroupCommand> {
  override fun invoke(scope: NoArgBindingKodein<Any>): CreateCommunityGroupCommand {
    val token = TT(ParsingManagerContract::class.java)
    // The null tag selects the untagged binding for the type, and each of the four lookups below
    // uses the same untagged form.
    val dep0 = scope.dkodein.Instance(token, null)
    val token1 = TT(Logger::class.java)
    val dep1 = scope.dkodein.Instance(token1, null)
    val token2 = TT(TableRegistry::class.java)
    val dep2 = scope.dkodein.Instance(token2, null)
    val token3 = TT(CommunityGroupRepository::class.java)
    val dep3 = scope.dkodein.Instance(token3, null)
    val token4 = TT(CommunityGroupSyncHandler::class.java)
    val dep4 = scope.dkodein.Instance(token4, null)
    // The arguments go in this order: parser, logger, table registry, group repository, sync
    // handler. It has to match the constructor's parameter order.
    val service = CreateCommunityGroupCommand(dep0, dep1, dep2, dep3, dep4)
    return service
  }
}
