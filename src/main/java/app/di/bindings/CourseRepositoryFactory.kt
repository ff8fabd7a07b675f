package app.di.bindings

import h.d.b.e0.a.content.AllContentCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import com.branera.branera.retrofit.content.ContentService
import content.sync.CourseContentSync
import q.c.a.f_2
import q.c.a.k0.i_2

object CourseRepositoryFactory : (i_2<out Any>) -> AllContentCommand {
    /**
     * AllContentCommand needs CourseContentSync, so that type must be obtainable from providers
     * when this runs; the five arguments are fetched in written order.
     */
    override fun invoke(providers: i_2<out Any>): AllContentCommand = AllContentCommand(
        parsingManagerContract = providers.c().a(f_2(ParsingManagerContract::class.java), null),
        logger = providers.c().a(f_2(Logger::class.java), null),
        tableRegistry = providers.c().a(f_2(TableRegistry::class.java), null),
        service = providers.c().a(f_2(ContentService::class.java), null),
        courseContentSync = providers.c().a(f_2(CourseContentSync::class.java), null)
    )
}
