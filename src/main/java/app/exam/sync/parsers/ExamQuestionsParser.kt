/*
 * Reads a run of ExamQuestion values from the parser and appends each one to examQuestions; the
 * start and finish hooks do nothing.
 */
package app.exam.sync.parsers

import app.parsing.handler.ParsingHandler
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.branera.branera.model.ca.exam.ExamQuestion
import java.io.IOException

class ExamQuestionsParser : ParsingHandler {

    /**
     * Never cleared here, so each handle call appends to what earlier calls read, and questions
     * added before a failure stay.
     */
    val examQuestions = mutableListOf<ExamQuestion>()

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        try {
            val iterator = parser.readValuesAs(ExamQuestion::class.java)
            while (iterator.hasNext()) {
                val question = iterator.next()
                examQuestions.add(question)
            }
        } catch (e: IOException) {
            syncResult.setSyncInvalidDataResult(e.message)
        }
    }

    override fun onFinish() {}

    override fun onStart() {}
}
