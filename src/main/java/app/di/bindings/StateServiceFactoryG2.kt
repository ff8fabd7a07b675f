package app.di.bindings

import app.events.bus.EventPublisher
import app.logging.Logger
import app.playback.settings.AppSettings
import app.storage.tables.SavedItemTable
import app.api.studyguides.LannoZaContract
import app.command.lannoza.DownloadCommandFactory
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a DownloadCommandFactory. Logger comes first here, unlike the command factories that
 * start with ParsingManagerContract.
 */
object StateServiceFactoryG2 : Function1<i_2<Any>, DownloadCommandFactory> {
  override fun invoke(scope: i_2<Any>): DownloadCommandFactory {
    val token = f_2(Logger::class.java)
    val dep0 = scope.c().a(token, null)
    val token1 = f_2(LannoZaContract::class.java)
    val dep1 = scope.c().a(token1, null)
    val token2 = f_2(SavedItemTable::class.java)
    val dep2 = scope.c().a(token2, null)
    val token3 = f_2(EventPublisher::class.java)
    val dep3 = scope.c().a(token3, null)
    val token4 = f_2(AppSettings::class.java)
    val dep4 = scope.c().a(token4, null)
    // These are five positional arguments in lookup order. Keep them aligned with the constructor.
    val service = DownloadCommandFactory(dep0, dep1, dep2, dep3, dep4)
    return service
  }
}
