/*
 * Creates a TranscriptParserFactory from the VideoSubtitleTable and Logger bindings. Both are
 * resolved by class with a null tag and passed table first, logger second.
 */
package app.di.bindings

import app.logging.Logger
import app.transcript.TranscriptParserFactory
import app.video.subtitles.VideoSubtitleTable
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object TranscriptParserFactoryProvider : Function1<NoArgBindingKodein<*>, TranscriptParserFactory> {
    override fun invoke(scope: NoArgBindingKodein<*>): TranscriptParserFactory {
        // If either type has no untagged binding, the lookup fails before the factory is built.
        val videoSubtitleTable = scope.dkodein.Instance(
            TT(VideoSubtitleTable::class.java),
            null
        )
        val logger = scope.dkodein.Instance(
            TT(Logger::class.java),
            null
        )
        return TranscriptParserFactory(videoSubtitleTable, logger)
    }
}
