/*
 * Builds a SearchThreadsCommand from the parsing manager contract, logger and table registry, plus
 * a CommunityThreadApi and a CommunityThreadSyncHandler. It follows the same pattern as the
 * subscription command providers, with the thread API and thread sync handler in place of the
 * membership API and subscription sync handler.
 */
package app.di.bindings

import app.community.threads.CommunityThreadApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.community.thread.command.SearchThreadsCommand
import app.sync.community.CommunityThreadSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object SearchThreadsCommandProvider : Function1<NoArgBindingKodein<*>, SearchThreadsCommand> {
    override fun invoke(scope: NoArgBindingKodein<*>): SearchThreadsCommand {
        val parsingManagerContract = scope.dkodein.Instance(
            TT(ParsingManagerContract::class.java),
            null
        )
        val logger = scope.dkodein.Instance(
            TT(Logger::class.java),
            null
        )
        val tableRegistry = scope.dkodein.Instance(
            TT(TableRegistry::class.java),
            null
        )
        val communityThreadApi = scope.dkodein.Instance(
            TT(CommunityThreadApi::class.java),
            null
        )
        val communityThreadSyncHandler: CommunityThreadSyncHandler = scope.dkodein.Instance(
            TT(CommunityThreadSyncHandler::class.java),
            null
        )
        // The constructor takes the three common dependencies first, then the thread API, then the
        // sync handler.
        return app.community.thread.command.SearchThreadsCommand(
            parsingManagerContract,
            logger,
            tableRegistry,
            communityThreadApi,
            communityThreadSyncHandler
        )
    }
}
