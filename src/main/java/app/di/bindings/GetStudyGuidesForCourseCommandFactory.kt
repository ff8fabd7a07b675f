package app.di.bindings

import app.api.studyguides.LannoZaContract
import app.command.lannoza.GetStudyGuidesForCourseCommand
import content.sync.LannoZaSync
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

object GetStudyGuidesForCourseCommandFactory :
    Function1<i_2<*>, GetStudyGuidesForCourseCommand> {
    /**
     * The lannoZaApi parameter is filled by looking up LannoZaContract; LannoZaSync
     * follows it, after the shared parser, logger and registry.
     */
    override operator fun invoke(`$this$provider`: i_2<*>) =
        GetStudyGuidesForCourseCommand(parsingManager =
            `$this$provider`.c().a(f_2(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.c().a(f_2(Logger::class.java), null), tableRegistry =
            `$this$provider`.c().a(f_2(TableRegistry::class.java), null), lannoZaApi =
            `$this$provider`.c().a(f_2(LannoZaContract::class.java), null), lannoZaSync =
            `$this$provider`.c().a(f_2(LannoZaSync::class.java), null))
}
