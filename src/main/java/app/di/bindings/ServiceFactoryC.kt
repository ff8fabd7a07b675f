package app.di.bindings

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.playback.settings.AppSettings
import app.services.ServiceMarker
import app.storage.tables.TableRegistry
import h.d.b.e0.a.migration.GetPhaseOneStatusCommand
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a GetPhaseOneStatusCommand. Unlike the other command bindings, it also needs the service
 * marker and app settings.
 */
object ServiceFactoryC : (i_2<*>) -> GetPhaseOneStatusCommand {
    override fun invoke(scope: i_2<*>): GetPhaseOneStatusCommand {
        val serviceMarker = scope.c().a(f_2(ServiceMarker::class.java), null)
        val settings = scope.c().a(f_2(AppSettings::class.java), null)
        val parsingManager = scope.c().a(f_2(ParsingManagerContract::class.java), null)
        val logger = scope.c().a(f_2(Logger::class.java), null)
        val tables = scope.c().a(f_2(TableRegistry::class.java), null)
        // Arguments are positional, so this order must follow the constructor's parameter list.
        return GetPhaseOneStatusCommand(serviceMarker, settings, parsingManager, logger, tables)
    }
}
