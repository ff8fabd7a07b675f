/*
 * Builds a StartExamCommand from an ExamRepository, an ExamInfoParser and the common parsing
 * manager, logger and table registry, all resolved from Kodein.
 */
package app.di.bindings

import app.content.exam.ExamRepository
import app.exam.sync.parsers.ExamInfoParser
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import h.d.b.e0.a.exam.StartExamCommand
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object StartExamCommandFactory :
    Function1<NoArgBindingKodein<*>, StartExamCommand> {
    /**
     * Unlike the other command factories, this one resolves the exam service and parser first.
     * ExamInfoParser, the type that ExamInfoParserFactory creates, fills examInfoHandler.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>) =
        StartExamCommand(examService = `$this$provider`.dkodein.Instance(TT(
            ExamRepository::class.java), null), examInfoHandler = `$this$provider`.dkodein.Instance(TT(
            ExamInfoParser::class.java), null), parsingProvider =
            `$this$provider`.dkodein.Instance(TT(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.dkodein.Instance(TT(Logger::class.java), null), daoCache =
            `$this$provider`.dkodein.Instance(TT(TableRegistry::class.java), null))
}
