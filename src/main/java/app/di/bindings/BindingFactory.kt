package app.di.bindings

import app.community.command.SearchCommunityGroupsCommand
import app.community.group.CommunityGroupRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.community.CommunityGroupSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

object BindingFactory : (i_2<*>) -> SearchCommunityGroupsCommand {
    override fun invoke(scope: i_2<*>): SearchCommunityGroupsCommand {
        // This has the same five dependencies, in the same order, as the get and update community
        // group command factories.
        val parser = scope.c().a(f_2(ParsingManagerContract::class.java), null) as ParsingManagerContract
        val logger = scope.c().a(f_2(Logger::class.java), null) as Logger
        val registry = scope.c().a(f_2(TableRegistry::class.java), null) as TableRegistry
        val repository = scope.c().a(f_2(CommunityGroupRepository::class.java), null) as CommunityGroupRepository
        val syncHandler = scope.c().a(f_2(CommunityGroupSyncHandler::class.java), null) as CommunityGroupSyncHandler
        // Named arguments keep each value on its parameter if the constructor's order changes.
        return SearchCommunityGroupsCommand(
            parser = parser,
            logger = logger,
            tableRegistry = registry,
            repository = repository,
            syncHandler = syncHandler
        )
    }
}
