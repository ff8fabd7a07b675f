/*
 * Creates a SearchCommunityMessagesCommand wired to the parsing manager, logger, table registry,
 * CommunityApi and CommunityMessageSyncHandler taken from Kodein.
 */
package app.di.bindings

import app.community.CommunityApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.community.CommunityMessageSyncHandler
import app.resources.ids.community.command.SearchCommunityMessagesCommand
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object SearchCommunityMessagesCommandFactory : Function1<NoArgBindingKodein<*>,
        SearchCommunityMessagesCommand> {
    /**
     * Uses the same five lookups in the same order as ListThreadMessagesCommandFactory. Each
     * invoke builds a new command, and whether its dependencies are shared depends on their own
     * bindings.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>) =
        SearchCommunityMessagesCommand(parsingProvider =
            `$this$provider`.dkodein.Instance(TT(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.dkodein.Instance(TT(Logger::class.java), null), daoCache =
            `$this$provider`.dkodein.Instance(TT(TableRegistry::class.java), null), service =
            `$this$provider`.dkodein.Instance(TT(CommunityApi::class.java), null), handler =
            `$this$provider`.dkodein.Instance(TT(CommunityMessageSyncHandler::class.java), null))
}
