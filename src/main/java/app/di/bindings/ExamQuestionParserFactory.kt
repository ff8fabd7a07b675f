/*
 * Constructs a new ExamQuestionParser on every call and ignores the Kodein argument, so it needs
 * no bindings.
 */
package app.di.bindings

import app.exam.sync.parsers.ExamQuestionParser
import org.kodein.di.bindings.NoArgBindingKodein

object ExamQuestionParserFactory : Function1<NoArgBindingKodein<*>, ExamQuestionParser> {
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>): ExamQuestionParser =
        ExamQuestionParser()
}
