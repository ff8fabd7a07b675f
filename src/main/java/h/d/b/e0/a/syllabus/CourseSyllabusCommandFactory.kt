/*
 * Builds CourseSyllabusCommand instances from stored dependencies, calling handlerProvider.build()
 * for each command.
 */
package h.d.b.e0.a.syllabus

import app.exam.sync.ExamInfoSync
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import com.branera.branera.retrofit.syllabus.SyllabusService

class CourseSyllabusCommandFactory(val parsingProvider: ParsingManagerContract,
                                   val logger: Logger,
                                   val daoCache: TableRegistry,
                                   val handlerProvider: ExamInfoSync,
                                   val service: SyllabusService) {
    fun createCommand(): CourseSyllabusCommand {
        // build() runs on every call, so the cache each command gets is whatever that call
        // returns.
        return CourseSyllabusCommand(parsingProvider, logger, daoCache, handlerProvider.build(), service)
    }
}
