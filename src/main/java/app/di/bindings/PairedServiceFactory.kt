/*
 * Creates a GetLannoZaStreamCommand from the Kodein-bound LannoZaContract and Logger.
 */
package app.di.bindings

import app.api.studyguides.LannoZaContract
import app.command.lannoza.GetLannoZaStreamCommand
import app.logging.Logger
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object PairedServiceFactory : (NoArgBindingKodein<*>) -> GetLannoZaStreamCommand {
    override fun invoke(scope: NoArgBindingKodein<*>): GetLannoZaStreamCommand {
        val contract = scope.dkodein.Instance(TT(LannoZaContract::class.java), null)
        val logger = scope.dkodein.Instance(TT(Logger::class.java), null)
        // Both lookups are untyped and are cast only here, in argument order. A mistyped contract
        // fails before the logger cast is tried.
        return GetLannoZaStreamCommand(contract as LannoZaContract, logger as Logger)
    }
}
