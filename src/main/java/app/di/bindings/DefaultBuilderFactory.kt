package app.di.bindings

import app.exam.sync.parsers.ExamResultsParser
import q.c.a.k0.i_2

object DefaultBuilderFactory : (i_2<out Any>) -> ExamResultsParser {
    /**
     * Takes nothing from providers; every call returns a new ExamResultsParser.
     */
    override fun invoke(providers: i_2<out Any>): ExamResultsParser = ExamResultsParser()
}
