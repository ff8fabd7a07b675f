/*
 * Binds ExamResultsParser to a factory that ignores the binding context and builds the parser with
 * no dependencies.
 */
package app.di.bindings

import app.exam.sync.parsers.ExamResultsParser
import org.kodein.di.bindings.NoArgBindingKodein

object DefaultBuilderFactory : (NoArgBindingKodein<out Any>) -> ExamResultsParser {
    override fun invoke(providers: NoArgBindingKodein<out Any>): ExamResultsParser = ExamResultsParser()
}
