/*
 * Builds DownloadLannoZaCommand instances from one shared set of dependencies, so each caller gets
 * a fresh command without supplying them.
 */
package app.command.lannoza

import app.api.studyguides.LannoZaContract
import app.events.bus.EventPublisher
import app.logging.Logger
import app.playback.settings.AppSettings
import app.storage.tables.SavedItemTable

class DownloadCommandFactory(
    private val logger: Logger,
    private val lannoZaService: LannoZaContract,
    private val savedItemDao: SavedItemTable,
    private val eventBus: EventPublisher,
    private val parameterManager: AppSettings
) {
    fun createCommand(): DownloadLannoZaCommand {
        // Constructing the command registers it on the event bus, and only its execute unregisters
        // it.
        return DownloadLannoZaCommand(logger, lannoZaService, savedItemDao, eventBus, parameterManager)
    }
}
