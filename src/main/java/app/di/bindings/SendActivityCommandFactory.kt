package app.di.bindings

import app.activity.ActivityTracker
import app.activity.command.SendActivityCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.data.notecard.SyllabusItemProgressTable
import q.c.a.f_2
import q.c.a.k0.i_2

object SendActivityCommandFactory :
    Function1<i_2<*>, SendActivityCommand> {
    /**
     * Besides the shared parser, logger and table registry, this needs ActivityTracker and
     * SyllabusItemProgressTable. Arguments are named, so their order here need not match the
     * constructor's.
     */
    override operator fun invoke(`$this$provider`: i_2<*>) =
        SendActivityCommand(parsingManager =
            `$this$provider`.c().a(f_2(ParsingManagerContract::class.java), null), logger =
            `$this$provider`.c().a(f_2(Logger::class.java), null), tableRegistry =
            `$this$provider`.c().a(f_2(TableRegistry::class.java), null), activityTracker =
            `$this$provider`.c().a(f_2(ActivityTracker::class.java), null), itemProgressTable =
            `$this$provider`.c().a(f_2(SyllabusItemProgressTable::class.java), null))
}
