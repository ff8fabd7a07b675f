/*
 * Resolves the same five dependencies as BindingChainFactory and BindingFactory and builds an
 * UpdateCommunityGroupCommand from them. Each invoke makes fresh lookups through scope.dkodein and
 * returns a new command. Whether the looked-up objects are shared between calls depends on how
 * their own bindings are declared.
 */
package app.di.bindings

import app.community.command.UpdateCommunityGroupCommand
import app.community.group.CommunityGroupRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.community.CommunityGroupSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ChainFactory : (NoArgBindingKodein<*>) -> UpdateCommunityGroupCommand {
    override fun invoke(scope: NoArgBindingKodein<*>): UpdateCommunityGroupCommand {
        // The null tag selects the untagged binding for each type. An object bound only under a
        // tag is not what these lookups ask for.
        val parser = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null) as ParsingManagerContract
        val logger = scope.dkodein.Instance(TT(Logger::class.java), null) as Logger
        val registry = scope.dkodein.Instance(TT(TableRegistry::class.java), null) as TableRegistry
        val repository = scope.dkodein.Instance(TT(CommunityGroupRepository::class.java), null) as CommunityGroupRepository
        val syncHandler = scope.dkodein.Instance(TT(CommunityGroupSyncHandler::class.java), null) as CommunityGroupSyncHandler
        return UpdateCommunityGroupCommand(
            parsingProvider = parser,
            braneRaLogger = logger,
            daoCache = registry,
            service = repository,
            communityGroupHandler = syncHandler
        )
    }
}
