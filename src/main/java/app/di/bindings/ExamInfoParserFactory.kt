/*
 * Constructs a new ExamInfoParser on every call and ignores the Kodein argument.
 */
package app.di.bindings

import app.exam.sync.parsers.ExamInfoParser
import org.kodein.di.bindings.NoArgBindingKodein

object ExamInfoParserFactory : Function1<NoArgBindingKodein<*>, ExamInfoParser> {
    /**
     * StartExamCommandFactory looks up this type for its examInfoHandler.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>): ExamInfoParser =
        ExamInfoParser()
}
