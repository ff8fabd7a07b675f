/*
 * Builds a GetStudyGuidesForCourseCommand by resolving five dependencies from Kodein and passing
 * them by name. The first three, parsing manager, logger and table registry, are the same trio the
 * other command factories here take.
 */
package app.di.bindings

import app.api.studyguides.LannoZaContract
import app.command.lannoza.GetStudyGuidesForCourseCommand
import content.sync.LannoZaSync
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * The service argument receives the LannoZaContract instance and lannoZaHandler receives the
 * LannoZaSync. All five lookups pass a null tag.
 */
object GetStudyGuidesForCourseCommandFactory :
    Function1<NoArgBindingKodein<*>, GetStudyGuidesForCourseCommand> {
    /**
     * The lannoZaApi parameter is filled by looking up LannoZaContract; LannoZaSync
     * follows it, after the shared parser, logger and registry.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>) =
        GetStudyGuidesForCourseCommand(parsingProvider =
            `$this$provider`.dkodein.Instance(TT(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.dkodein.Instance(TT(Logger::class.java), null), daoCache =
            `$this$provider`.dkodein.Instance(TT(TableRegistry::class.java), null), service =
            `$this$provider`.dkodein.Instance(TT(LannoZaContract::class.java), null), lannoZaHandler =
            `$this$provider`.dkodein.Instance(TT(LannoZaSync::class.java), null))
}
