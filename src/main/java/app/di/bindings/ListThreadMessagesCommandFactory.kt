package app.di.bindings

import app.resources.ids.community.command.ListThreadMessagesCommand
import app.community.CommunityApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.community.CommunityMessageSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

object ListThreadMessagesCommandFactory :
    Function1<i_2<*>, ListThreadMessagesCommand> {
    /**
     * Resolves the same five types as SearchCommunityMessagesCommandFactory. Here the sync handler
     * parameter is named syncHandler, not messageSyncHandler.
     */
    override operator fun invoke(`$this$provider`: i_2<*>) =
        ListThreadMessagesCommand(parsingManager =
            `$this$provider`.c().a(f_2(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.c().a(f_2(Logger::class.java), null), tableRegistry =
            `$this$provider`.c().a(f_2(TableRegistry::class.java), null), communityApi =
            `$this$provider`.c().a(f_2(CommunityApi::class.java), null), syncHandler =
            `$this$provider`.c().a(f_2(CommunityMessageSyncHandler::class.java), null))
}
