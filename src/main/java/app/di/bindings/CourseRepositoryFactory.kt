/*
 * Assembles an AllContentCommand from five collaborators resolved by type from the Kodein context:
 * the parsing manager, logger, table registry, content service and CourseContentSync. Nothing is
 * kept here; every invoke repeats the lookups and constructs a new command.
 */
package app.di.bindings

import h.d.b.e0.a.content.AllContentCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import com.branera.branera.retrofit.content.ContentService
import content.sync.CourseContentSync
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object CourseRepositoryFactory : (NoArgBindingKodein<out Any>) -> AllContentCommand {
    /**
     * Kotlin evaluates these named arguments in the order written, so the lookups run top to
     * bottom.
     */
    override fun invoke(providers: NoArgBindingKodein<out Any>): AllContentCommand = AllContentCommand(
        parsingProvider = providers.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
        logger = providers.dkodein.Instance(TT(Logger::class.java), null),
        daoCache = providers.dkodein.Instance(TT(TableRegistry::class.java), null),
        contentService = providers.dkodein.Instance(TT(ContentService::class.java), null),
        contentHandler = providers.dkodein.Instance(TT(CourseContentSync::class.java), null)
    )
}
