/*
 * Cancels an exam and reports the badge cancel status from the reply. The base sync builds the
 * request with createCall and parses the reply with badgeCancelStatusHandler. execute then copies
 * that handler's badgeCancelStatus into syncEntityResult, but only when the sync completes. The
 * Int entity is the value passed to cancelExam.
 */
package h.d.b.e0.a.exam

import app.sync.badge.BadgeCancelStatusSyncHandler
import app.content.exam.ExamRepository
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

class CancelExamCommand(val examService: ExamRepository,
                        val badgeCancelStatusHandler: BadgeCancelStatusSyncHandler,
                        parsingProvider: ParsingManagerContract,
                        logger: Logger,
                        daoCache: TableRegistry)
    : AbstractGetSyncCommand<Int>(parsingProvider, logger, daoCache) {

    override val commandName get() = "CancelExamCommand"

    override fun isStreaming() = true

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        val syncResult = super.execute(authenticationModel)
        // The handler is read only after super.execute returns, so a failed or partial sync leaves
        // the result untouched.
        if (syncResult.isSyncComplete) { syncResult.syncEntityResult = badgeCancelStatusHandler.badgeCancelStatus }
        return syncResult
    }

    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        // A null entity falls back to 1, and the final argument is always false here.
        return examService.cancelExam(authenticationModel, entity ?: 1, false)
    }

    override fun getParsers(): MutableMap<String, ParsingHandler> {
        val handlers = HashMap<String, ParsingHandler>()
        handlers[""] = badgeCancelStatusHandler
        return handlers
    }

}
