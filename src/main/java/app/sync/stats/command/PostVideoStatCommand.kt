package app.sync.stats.command

import api.client.stats.VideoStatRecorder
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.SimpleGetSyncCommand
import app.video.stats.VideoStatTable
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.stats.VideoStat

/**
 * Stores the stat as syncing when the command finishes, clears the flag when the result is built,
 * and then deletes the stat or keeps it depending on the result.
 */
class PostVideoStatCommand(parsingProvider: ParsingManagerContract,
                           logger: Logger,
                           daoCache: TableRegistry,
                           stat: VideoStat?,
                           private val service: VideoStatRecorder
) : SimpleGetSyncCommand<VideoStat>(parsingProvider, logger, daoCache, stat) {
    /**
     * The cast throws if the registry returns a resolver for VideoStat that is not a
     * VideoStatTable.
     */
    private val statsDao = daoCache.getResolver(VideoStat::class.java) as VideoStatTable

    /**
     * Command Name
     */
    override val commandName: String = "PostVideoStatCommand"

    /**
     * Marks the stat as syncing and stores it
     */
    override fun onFinished() {
        // A command built without a stat skips every storage step here and below.
        entity?.let {
            it.syncing = true
            statsDao.insertOrUpdate(it)
        }
    }

    /**
     * Clears the syncing flag on the stat and stores it before building the result
     */
    override fun buildResult(authenticationModel: MultiAuthProvider): SyncResult {
        entity?.let {
            it.syncing = false
            statsDao.insertOrUpdate(it)
        }
        return super.buildResult(authenticationModel)
    }

    /**
     * Process given authentication for stats that can be inserted or updated. If stat has been
     * processed, we can delete it from storage.
     */
    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        val result = super.execute(authenticationModel)
        // Storage is only touched once the sync is complete; an incomplete result leaves the stat
        // as it was stored.
        if (result.isSyncComplete()) {
            entity?.let {
                // A stat processed offline stays stored with its syncing flag cleared; any other
                // complete result deletes it.
                if (result.isProcessedOffline()) {
                    it.syncing = false
                    statsDao.insertOrUpdate(it)
                } else {
                    statsDao.delete(it)
                }
            }
        }
        return result
    }

    /**
     * No declared parsers in stats processing
     */
    override fun getParsers(): MutableMap<String, ParsingHandler> = hashMapOf()

    /**
     * Call for updating given videoStat
     */
    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<okhttp3.ResponseBody>? =
            service.recordVideoStat(authenticationModel, entity)
}
