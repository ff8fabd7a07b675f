package app.di.bindings

import app.exam.sync.parsers.ExamQuestionParser
import q.c.a.k0.i_2

object ExamQuestionParserFactory : Function1<i_2<*>, ExamQuestionParser> {
    /**
     * Dependency-free; a new ExamQuestionParser each time this function is invoked.
     */
    override operator fun invoke(`$this$provider`: i_2<*>): ExamQuestionParser =
        ExamQuestionParser()
}
