/*
 * Builds a StatsCommandBuilder from four container dependencies: the shared parser, logger and
 * table registry, plus the VideoStatRecorder client.
 */
package app.di

import api.client.stats.VideoStatRecorder
import app.parsing.ParsingManagerContract
import app.sync.stats.command.StatsCommandBuilder
import app.logging.Logger
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object PBundleFactory : Function1<NoArgBindingKodein<out Any>, StatsCommandBuilder> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): StatsCommandBuilder {
      // Unlike the notification and certificate factories, this one takes no sync handler, so only
      // four lookups run, in constructor order.
      return StatsCommandBuilder(
         receiver.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
         receiver.dkodein.Instance(TT(Logger::class.java), null),
         receiver.dkodein.Instance(TT(TableRegistry::class.java), null),
         receiver.dkodein.Instance(TT(VideoStatRecorder::class.java), null)
      )
   }
}
