/*
 * Builds one sync command for each unsynced video stat that videoStatsDao.takeUnsynced returns,
 * made by statsCommandBuilder and collected in that order. If nothing is unsynced, the result is
 * an empty list, and each stat passes through this method once per call.
 */
package app.sync.handler

import app.logging.Logger
import app.sync.command.SimpleSyncCommand
import app.sync.stats.command.StatsCommandBuilder
import app.video.stats.VideoStatTable

class StatsCommandHandler(private val videoStatsDao: VideoStatTable,
                          private val logger: Logger,
                          private val statsCommandBuilder: StatsCommandBuilder) {
    companion object {
        internal val TAG = StatsCommandHandler::class.java.simpleName
    }

    /**
     * Build a list of StatsCommands to be posted
     */
    fun buildStatsCommands(): List<SimpleSyncCommand> {
        val statsHandlers = arrayListOf<SimpleSyncCommand>()
        videoStatsDao.takeUnsynced().forEach {
            statsHandlers.add(statsCommandBuilder.buildCommand(it))
        }

        return statsHandlers
    }

}
