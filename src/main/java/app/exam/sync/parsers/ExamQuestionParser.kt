/*
 * Reads one ExamQuestion from the parser into examQuestion, which only this class can set; the
 * start and finish hooks are empty.
 */
package app.exam.sync.parsers

import app.parsing.handler.ParsingHandler
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.branera.branera.model.ca.exam.ExamQuestion
import java.io.IOException

class ExamQuestionParser : ParsingHandler {

    var examQuestion: ExamQuestion? = null
        private set

    override fun onStart() {}

    override fun onFinish() {}

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        try {
            examQuestion = parser.readValueAs<ExamQuestion>(ExamQuestion::class.java)
        } catch (e: IOException) {
            // On a read error, examQuestion keeps its earlier value and the message marks the sync
            // data as invalid.
            syncResult.setSyncInvalidDataResult(e.message)
        }
    }
}
