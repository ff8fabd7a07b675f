package app.di.bindings

import app.api.studyguides.LannoZaContract
import app.command.lannoza.GetLannoZaStreamCommand
import app.logging.Logger
import q.c.a.f_2
import q.c.a.k0.i_2

object PairedServiceFactory : (i_2<*>) -> GetLannoZaStreamCommand {
    override fun invoke(scope: i_2<*>): GetLannoZaStreamCommand {
        // Both lookups run before either cast, so a wrong type surfaces only at the constructor
        // call below.
        val contract = scope.c().a(f_2(LannoZaContract::class.java), null)
        val logger = scope.c().a(f_2(Logger::class.java), null)
        return GetLannoZaStreamCommand(contract as LannoZaContract, logger as Logger)
    }
}
