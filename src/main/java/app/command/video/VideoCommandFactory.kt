/*
 * Builds a DownloadVideoCommand from the injected logger, service, saved-item table, event bus and
 * settings, and gives it a transcript parser from the factory.
 */
package app.command.video

import app.api.video.VideoContract
import app.events.bus.EventPublisher
import app.logging.Logger
import app.playback.settings.AppSettings
import app.storage.tables.SavedItemTable
import app.transcript.TranscriptParserFactory

class VideoCommandFactory(
    val braneRaLogger: Logger,
    val videoService: VideoContract,
    val eventBus: EventPublisher,
    val savedItemDao: SavedItemTable,
    val parameterManager: AppSettings,
    val transcriptsParsingProvider: TranscriptParserFactory
) {

    /**
     * createParser is called once for every create call.
     */
    fun create() = DownloadVideoCommand(braneRaLogger, videoService, savedItemDao, eventBus, parameterManager, transcriptsParsingProvider.createParser())
}
