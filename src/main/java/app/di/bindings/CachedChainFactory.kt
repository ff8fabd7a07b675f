/*
 * Builds a GetVideoStreamUrlCommand from the Kodein container by resolving a parser, logger, table
 * registry, video contract and transcript parser factory. Its result type is the one that
 * CompositeServiceFactory looks up for SyllabusPlayableManager.
 */
package app.di.bindings

import app.api.video.VideoContract
import app.command.video.GetVideoStreamUrlCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.transcript.TranscriptParserFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object CachedChainFactory : (NoArgBindingKodein<*>) -> GetVideoStreamUrlCommand {
    override fun invoke(scope: NoArgBindingKodein<*>): GetVideoStreamUrlCommand {
        val parser = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null) as ParsingManagerContract
        val logger = scope.dkodein.Instance(TT(Logger::class.java), null) as Logger
        val registry = scope.dkodein.Instance(TT(TableRegistry::class.java), null) as TableRegistry
        val videoContract = scope.dkodein.Instance(TT(VideoContract::class.java), null) as VideoContract
        val parserFactory = scope.dkodein.Instance(TT(TranscriptParserFactory::class.java), null) as TranscriptParserFactory
        // createParser is called once on each invoke, so every command built here gets its own
        // freshly made parser. The factory itself is not kept by the command.
        return GetVideoStreamUrlCommand(
            parsingProvider = parser,
            logger = logger,
            daoCache = registry,
            videoService = videoContract,
            transcriptsParsingManager = parserFactory.createParser()
        )
    }
}
