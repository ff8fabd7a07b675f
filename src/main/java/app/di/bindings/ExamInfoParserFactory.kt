package app.di.bindings

import app.exam.sync.parsers.ExamInfoParser
import q.c.a.k0.i_2

object ExamInfoParserFactory : Function1<i_2<*>, ExamInfoParser> {
    /**
     * Dependency-free; StartExamCommandFactory requests an ExamInfoParser as one of its arguments.
     */
    override operator fun invoke(`$this$provider`: i_2<*>): ExamInfoParser =
        ExamInfoParser()
}
