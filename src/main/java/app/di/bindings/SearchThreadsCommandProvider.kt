package app.di.bindings

import app.community.threads.CommunityThreadApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.community.thread.command.SearchThreadsCommand
import app.sync.community.CommunityThreadSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a new SearchThreadsCommand per call. It follows the subscription commands' layout, with
 * CommunityThreadApi and CommunityThreadSyncHandler in the membership slots.
 */
object SearchThreadsCommandProvider : Function1<i_2<*>, SearchThreadsCommand> {
    override fun invoke(scope: i_2<*>): SearchThreadsCommand {
        val parsingManagerContract = scope.c().a(
            f_2(ParsingManagerContract::class.java),
            null
        )
        val logger = scope.c().a(
            f_2(Logger::class.java),
            null
        )
        val tableRegistry = scope.c().a(
            f_2(TableRegistry::class.java),
            null
        )
        val communityThreadApi = scope.c().a(
            f_2(CommunityThreadApi::class.java),
            null
        )
        val communityThreadSyncHandler: CommunityThreadSyncHandler = scope.c().a(
            f_2(CommunityThreadSyncHandler::class.java),
            null
        )
        // Positional arguments; the thread API must precede the thread sync handler.
        return app.community.thread.command.SearchThreadsCommand(
            parsingManagerContract,
            logger,
            tableRegistry,
            communityThreadApi,
            communityThreadSyncHandler
        )
    }
}
