/*
 * Creates a PlanFeatureSyncer from the container's ObjectMapper and PlanFeatureTable, passed in
 * that constructor order.
 */
package app.di

import app.sync.plans.PlanFeatureSyncer
import app.plans.storage.PlanFeatureTable
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object JsonRepositoryFactory : Function1<NoArgBindingKodein<out Any>, PlanFeatureSyncer> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): PlanFeatureSyncer {
      // Both lookups are untagged and run on every invocation of this binding.
      return PlanFeatureSyncer(
         receiver.dkodein.Instance(TT(ObjectMapper::class.java), null),
         receiver.dkodein.Instance(TT(PlanFeatureTable::class.java), null)
      )
   }
}
