/*
 * Creates a DownloadCommandFactory from five untagged bindings. It takes the logger first, then
 * LannoZaContract, SavedItemTable, EventPublisher and AppSettings. It resolves neither a parser
 * nor the TableRegistry that most factories here require.
 */
package app.di.bindings

import app.events.bus.EventPublisher
import app.logging.Logger
import app.playback.settings.AppSettings
import app.storage.tables.SavedItemTable
import app.api.studyguides.LannoZaContract
import app.command.lannoza.DownloadCommandFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object StateServiceFactoryG2 : Function1<NoArgBindingKodein<Any>, DownloadCommandFactory> {
  override fun invoke(scope: NoArgBindingKodein<Any>): DownloadCommandFactory {
    val token = TT(Logger::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    val token1 = TT(LannoZaContract::class.java)
    val dep1 = scope.dkodein.Instance(token1, null)
    val token2 = TT(SavedItemTable::class.java)
    val dep2 = scope.dkodein.Instance(token2, null)
    val token3 = TT(EventPublisher::class.java)
    val dep3 = scope.dkodein.Instance(token3, null)
    val token4 = TT(AppSettings::class.java)
    val dep4 = scope.dkodein.Instance(token4, null)
    // The arguments are passed positionally and must follow DownloadCommandFactory's parameter
    // order exactly.
    val service = DownloadCommandFactory(dep0, dep1, dep2, dep3, dep4)
    return service
  }
}
