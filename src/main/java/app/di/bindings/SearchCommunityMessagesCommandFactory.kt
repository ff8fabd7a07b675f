package app.di.bindings

import app.community.CommunityApi
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.community.CommunityMessageSyncHandler
import app.resources.ids.community.command.SearchCommunityMessagesCommand
import q.c.a.f_2
import q.c.a.k0.i_2

object SearchCommunityMessagesCommandFactory : Function1<i_2<*>,
        SearchCommunityMessagesCommand> {
    /**
     * Resolves the same five types as ListThreadMessagesCommandFactory; only the last parameter
     * name differs, messageSyncHandler instead of syncHandler.
     */
    override operator fun invoke(`$this$provider`: i_2<*>) =
        SearchCommunityMessagesCommand(parsingManager =
            `$this$provider`.c().a(f_2(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.c().a(f_2(Logger::class.java), null), tableRegistry =
            `$this$provider`.c().a(f_2(TableRegistry::class.java), null), communityApi =
            `$this$provider`.c().a(f_2(CommunityApi::class.java), null), messageSyncHandler =
            `$this$provider`.c().a(f_2(CommunityMessageSyncHandler::class.java), null))
}
