package app.di.bindings

import app.content.exam.ExamRepository
import app.exam.sync.parsers.ExamInfoParser
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import h.d.b.e0.a.exam.StartExamCommand
import q.c.a.f_2
import q.c.a.k0.i_2

object StartExamCommandFactory :
    Function1<i_2<*>, StartExamCommand> {
    /**
     * The exam-specific dependencies are listed before the shared three. Named arguments make this
     * order irrelevant to the constructor.
     */
    override operator fun invoke(`$this$provider`: i_2<*>) =
        StartExamCommand(examRepository = `$this$provider`.c().a(f_2(
            ExamRepository::class.java), null), examInfoParser = `$this$provider`.c().a(f_2(
            ExamInfoParser::class.java), null), parsingManager =
            `$this$provider`.c().a(f_2(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.c().a(f_2(Logger::class.java), null), tableRegistry =
            `$this$provider`.c().a(f_2(TableRegistry::class.java), null))
}
