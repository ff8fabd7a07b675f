/*
 * Reads one ExamResults from the parser into examResults, which only this class can set; the start
 * and finish hooks are empty.
 */
package app.exam.sync.parsers

import app.parsing.handler.ParsingHandler
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.branera.branera.model.ca.exam.ExamResults
import java.io.IOException

class ExamResultsParser : ParsingHandler {

    var examResults: ExamResults? = null
        private set

    override fun onStart() {}

    override fun onFinish() {}

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        try {
            examResults = parser.readValueAs<ExamResults>(ExamResults::class.java)
        } catch (e: IOException) {
            // On a read error, examResults keeps its earlier value and the message marks the sync
            // data as invalid.
            syncResult.setSyncInvalidDataResult(e.message)
        }
    }
}
