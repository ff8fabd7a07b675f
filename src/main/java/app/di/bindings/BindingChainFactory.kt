/*
 * Builds a GetCommunityGroupCommand for Kodein by resolving five untagged dependencies from the
 * container and passing them by name to the constructor. BindingFactory and ChainFactory make the
 * same five lookups and differ only in the command they construct.
 */
package app.di.bindings

import app.community.command.GetCommunityGroupCommand
import app.community.group.CommunityGroupRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.community.CommunityGroupSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object BindingChainFactory : (NoArgBindingKodein<*>) -> GetCommunityGroupCommand {
    override fun invoke(scope: NoArgBindingKodein<*>): GetCommunityGroupCommand {
        // Each lookup passes a TT type token with a null tag, so it asks for the untagged binding
        // of that class. The as cast throws ClassCastException if the bound object has another
        // type.
        val parser = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null) as ParsingManagerContract
        val logger = scope.dkodein.Instance(TT(Logger::class.java), null) as Logger
        val registry = scope.dkodein.Instance(TT(TableRegistry::class.java), null) as TableRegistry
        val repository = scope.dkodein.Instance(TT(CommunityGroupRepository::class.java), null) as CommunityGroupRepository
        val syncHandler = scope.dkodein.Instance(TT(CommunityGroupSyncHandler::class.java), null) as CommunityGroupSyncHandler
        // The TableRegistry goes in as daoCache and the CommunityGroupRepository as service. The
        // named arguments tie each local to its slot even though the names differ.
        return GetCommunityGroupCommand(
            parsingProvider = parser,
            braneRaLogger = logger,
            daoCache = registry,
            service = repository,
            communityGroupHandler = syncHandler
        )
    }
}
