/*
 * Fetch command that also satisfies SimpleSyncCommand: onFinished does nothing and buildResult
 * reports offline processing.
 */
package app.sync.command

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import com.branera.core.model.auth.MultiAuthProvider

abstract class SimpleGetSyncCommand<E : Any?>(
        parsingProvider: ParsingManagerContract,
        logger: Logger,
        daoCache: TableRegistry,
        entity: E? = null
) : AbstractGetSyncCommand<E>(parsingProvider, logger, daoCache, entity), SimpleSyncCommand {
    override fun onFinished() {

    }

    /**
     * Wraps the current entity, or null, in a result marked processedOffline, without running the
     * call.
     */
    override fun buildResult(authenticationModel: MultiAuthProvider): SyncResult {
        val syncResult = SyncResult()
        syncResult.processedOffline = true
        syncResult.setSyncEntityResult(entity)
        return syncResult
    }
}
