/*
 * Binds the JSON value at the parser's position to one ExamInfo, which is exposed read-only
 * through examInfo; the start and finish hooks do nothing.
 */
package app.exam.sync.parsers

import app.parsing.handler.ParsingHandler
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.branera.branera.model.ca.exam.ExamInfo
import java.io.IOException

class ExamInfoParser : ParsingHandler {

    var examInfo: ExamInfo? = null
        private set

    override fun onStart() {}

    override fun onFinish() {}

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        try {
            examInfo = parser.readValueAs<ExamInfo>(ExamInfo::class.java)
        } catch (e: IOException) {
            // On failure, examInfo keeps its earlier value, which may be null.
            syncResult.setSyncInvalidDataResult(e.message)
        }
    }
}
