/*
 * Builds a GetPhaseOneStatusCommand. It draws a ServiceMarker and AppSettings from the container
 * alongside the parsing manager, logger and table registry shared with the other command builders
 * here.
 */
package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.playback.settings.AppSettings
import app.services.ServiceMarker
import app.storage.tables.TableRegistry
import h.d.b.e0.a.migration.GetPhaseOneStatusCommand
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ServiceFactoryC : (NoArgBindingKodein<*>) -> GetPhaseOneStatusCommand {
    override fun invoke(scope: NoArgBindingKodein<*>): GetPhaseOneStatusCommand {
        // The lookups run in the order written, and the first type without a binding stops
        // construction with a Kodein exception.
        val serviceMarker = scope.dkodein.Instance(TT(ServiceMarker::class.java), null)
        val settings = scope.dkodein.Instance(TT(AppSettings::class.java), null)
        val parsingManager = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)
        val logger = scope.dkodein.Instance(TT(Logger::class.java), null)
        val tables = scope.dkodein.Instance(TT(TableRegistry::class.java), null)
        return GetPhaseOneStatusCommand(serviceMarker, settings, parsingManager, logger, tables)
    }
}
