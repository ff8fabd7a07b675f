package app.di

import app.sync.plans.PlanFeatureSyncer
import app.plans.storage.PlanFeatureTable
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

internal object JsonRepositoryFactory : Function1<i_2<out Any>, PlanFeatureSyncer> {
   public override operator fun invoke(receiver: i_2<out Any>): PlanFeatureSyncer {
      // Despite the name, this builds a PlanFeatureSyncer from an ObjectMapper and the plan
      // feature table.
      return PlanFeatureSyncer(
         receiver.c().a(f_2(ObjectMapper::class.java), null),
         receiver.c().a(f_2(PlanFeatureTable::class.java), null)
      )
   }
}
