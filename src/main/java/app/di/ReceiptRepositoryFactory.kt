/*
 * Builds the PlanFeatures object from the PlanFeaturesService, the ObjectMapper and the
 * UrlResolver, all resolved from the container.
 */
package app.di

import plan.features.api.PlanFeatures
import plan.features.api.PlanFeatures.PlanFeaturesService
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object ReceiptRepositoryFactory : Function1<NoArgBindingKodein<out Any>, PlanFeatures> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): PlanFeatures {
      // The order follows the constructor: service, mapper, then URL resolver. Each lookup is
      // untagged.
      return PlanFeatures(
         receiver.dkodein.Instance(TT(PlanFeaturesService::class.java), null),
         receiver.dkodein.Instance(TT(ObjectMapper::class.java), null),
         receiver.dkodein.Instance(TT(UrlResolver::class.java), null)
      )
   }
}
