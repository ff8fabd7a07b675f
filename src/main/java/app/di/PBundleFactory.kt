package app.di

import api.client.stats.VideoStatRecorder
import app.parsing.ParsingManagerContract
import app.sync.stats.command.StatsCommandBuilder
import app.logging.Logger
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a StatsCommandBuilder; each invoke requests all four dependencies again through the
 * receiver, by their class.
 */
internal object PBundleFactory : Function1<i_2<out Any>, StatsCommandBuilder> {
   public override operator fun invoke(receiver: i_2<out Any>): StatsCommandBuilder {
      return StatsCommandBuilder(
         receiver.c().a(f_2(ParsingManagerContract::class.java), null),
         receiver.c().a(f_2(Logger::class.java), null),
         receiver.c().a(f_2(TableRegistry::class.java), null),
         receiver.c().a(f_2(VideoStatRecorder::class.java), null)
      )
   }
}
