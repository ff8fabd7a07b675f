/*
 * Creates a ListThreadMessagesCommand from the parsing manager, logger, table registry,
 * CommunityApi and CommunityMessageSyncHandler, all resolved from Kodein when invoke runs.
 */
package app.di.bindings

import app.resources.ids.community.command.ListThreadMessagesCommand
import app.community.CommunityApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.community.CommunityMessageSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ListThreadMessagesCommandFactory :
    Function1<NoArgBindingKodein<*>, ListThreadMessagesCommand> {
    /**
     * The lookups match SearchCommunityMessagesCommandFactory argument for argument. CommunityApi
     * goes to service and the sync handler goes to handler.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>) =
        ListThreadMessagesCommand(parsingProvider =
            `$this$provider`.dkodein.Instance(TT(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.dkodein.Instance(TT(Logger::class.java), null), daoCache =
            `$this$provider`.dkodein.Instance(TT(TableRegistry::class.java), null), service =
            `$this$provider`.dkodein.Instance(TT(CommunityApi::class.java), null), handler =
            `$this$provider`.dkodein.Instance(TT(CommunityMessageSyncHandler::class.java), null))
}
