/*
 * Hands out a new WebVttParser on each call, wired to the given subtitle table and logger.
 */
package app.transcript

import app.logging.Logger
import app.video.subtitles.VideoSubtitleTable

class TranscriptParserFactory(private val subtitleDao: VideoSubtitleTable,
                              private val logger: Logger)
{
    fun createParser(): TranscriptParser
    {
        return WebVttParser(subtitleDao, logger)
    }
}
