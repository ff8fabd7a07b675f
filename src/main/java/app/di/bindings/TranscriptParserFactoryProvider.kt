package app.di.bindings

import app.logging.Logger
import app.transcript.TranscriptParserFactory
import app.video.subtitles.VideoSubtitleTable
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Returns a new TranscriptParserFactory per call, with the subtitle table first and the logger
 * second, as the constructor expects.
 */
object TranscriptParserFactoryProvider : Function1<i_2<*>, TranscriptParserFactory> {
    override fun invoke(scope: i_2<*>): TranscriptParserFactory {
        val videoSubtitleTable = scope.c().a(
            f_2(VideoSubtitleTable::class.java),
            null
        )
        val logger = scope.c().a(
            f_2(Logger::class.java),
            null
        )
        return TranscriptParserFactory(videoSubtitleTable, logger)
    }
}
