/*
 * Creates an ExamQuestionsParser without any container lookups. This is the parser type
 * BindingFactoryA requests.
 */
package app.di.bindings

import app.exam.sync.parsers.ExamQuestionsParser
import org.kodein.di.bindings.NoArgBindingKodein

object DefaultLessonBinding : (NoArgBindingKodein<*>) -> ExamQuestionsParser {
    override fun invoke(scope: NoArgBindingKodein<*>): ExamQuestionsParser {
        return ExamQuestionsParser()
    }
}
