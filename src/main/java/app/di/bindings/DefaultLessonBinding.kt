package app.di.bindings

import app.exam.sync.parsers.ExamQuestionsParser
import q.c.a.k0.i_2

/**
 * Ignores the scope and returns a new parser on every call.
 */
object DefaultLessonBinding : (i_2<*>) -> ExamQuestionsParser {
    override fun invoke(scope: i_2<*>): ExamQuestionsParser {
        return ExamQuestionsParser()
    }
}
