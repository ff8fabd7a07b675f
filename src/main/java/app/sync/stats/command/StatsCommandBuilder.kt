/*
 * Creates a PostVideoStatCommand for one video stat, passing it the parsing provider, logger,
 * table registry and stat recorder this builder was made with. The stat may be null by default and
 * is passed on unchanged.
 */
package app.sync.stats.command

import api.client.stats.VideoStatRecorder
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import com.branera.core.model.stats.VideoStat

class StatsCommandBuilder(private val parsingProvider: ParsingManagerContract,
                          private val logger: Logger,
                          private val daoCache: TableRegistry,
                          private val statsService: VideoStatRecorder) {
    /**
     * Create a PostVideoStatCommand to process given 'stat'. Provide all relevant services.
     */
    fun buildCommand(stat: VideoStat? = null): PostVideoStatCommand =
            PostVideoStatCommand(parsingProvider, logger, daoCache, stat, statsService)
}
