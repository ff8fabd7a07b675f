package app.di.bindings

import app.community.command.UpdateCommunityGroupCommand
import app.community.group.CommunityGroupRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.community.CommunityGroupSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

object ChainFactory : (i_2<*>) -> UpdateCommunityGroupCommand {
    override fun invoke(scope: i_2<*>): UpdateCommunityGroupCommand {
        // These are the same five lookups as the get and search community group command factories,
        // and each factory resolves them on its own.
        val parser = scope.c().a(f_2(ParsingManagerContract::class.java), null) as ParsingManagerContract
        val logger = scope.c().a(f_2(Logger::class.java), null) as Logger
        val registry = scope.c().a(f_2(TableRegistry::class.java), null) as TableRegistry
        val repository = scope.c().a(f_2(CommunityGroupRepository::class.java), null) as CommunityGroupRepository
        val syncHandler = scope.c().a(f_2(CommunityGroupSyncHandler::class.java), null) as CommunityGroupSyncHandler
        // Named arguments bind each value to its parameter regardless of constructor order.
        return UpdateCommunityGroupCommand(
            parser = parser,
            logger = logger,
            tableRegistry = registry,
            repository = repository,
            syncHandler = syncHandler
        )
    }
}
