/*
 * Builds a SendActivityCommand from the parsing manager, logger, table registry, an
 * ActivityTracker and the syllabus item progress table, each fetched untagged from Kodein.
 */
package app.di.bindings

import app.activity.ActivityTracker
import app.activity.command.SendActivityCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.data.notecard.SyllabusItemProgressTable
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object SendActivityCommandFactory :
    Function1<NoArgBindingKodein<*>, SendActivityCommand> {
    /**
     * The Logger is passed as braneRaLogger rather than logger, ActivityTracker goes to service
     * and SyllabusItemProgressTable goes to progressDao.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>) =
        SendActivityCommand(parsingProvider =
            `$this$provider`.dkodein.Instance(TT(ParsingManagerContract::class.java), null), braneRaLogger =
            `$this$provider`.dkodein.Instance(TT(Logger::class.java), null), daoCache =
            `$this$provider`.dkodein.Instance(TT(TableRegistry::class.java), null), service =
            `$this$provider`.dkodein.Instance(TT(ActivityTracker::class.java), null), progressDao =
            `$this$provider`.dkodein.Instance(TT(SyllabusItemProgressTable::class.java), null))
}
