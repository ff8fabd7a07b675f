package app.di.bindings

import app.api.video.VideoContract
import app.command.video.GetVideoStreamUrlCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.transcript.TranscriptParserFactory
import q.c.a.f_2
import q.c.a.k0.i_2

object CachedChainFactory : (i_2<*>) -> GetVideoStreamUrlCommand {
    override fun invoke(scope: i_2<*>): GetVideoStreamUrlCommand {
        val parser = scope.c().a(f_2(ParsingManagerContract::class.java), null) as ParsingManagerContract
        val logger = scope.c().a(f_2(Logger::class.java), null) as Logger
        val registry = scope.c().a(f_2(TableRegistry::class.java), null) as TableRegistry
        val videoContract = scope.c().a(f_2(VideoContract::class.java), null) as VideoContract
        // Only the factory is resolved here. The parser itself is made below.
        val parserFactory = scope.c().a(f_2(TranscriptParserFactory::class.java), null) as TranscriptParserFactory
        return GetVideoStreamUrlCommand(
            parser = parser,
            logger = logger,
            tableRegistry = registry,
            videoContract = videoContract,
            transcriptParser = parserFactory.createParser()
        )
    }
}
