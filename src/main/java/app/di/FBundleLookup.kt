/*
 * Creates the PlanFeaturesService implementation by asking the container's Retrofit for a proxy of
 * that interface.
 */
package app.di

import plan.features.api.PlanFeatures.PlanFeaturesService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

internal object FBundleLookup : Function1<NoArgBindingKodein<out Any>, PlanFeaturesService> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): PlanFeaturesService {
      // The proxy sends its calls through that Retrofit's base URL, client and converters.
      return receiver.dkodein.Instance(TT(Retrofit::class.java), null).create(PlanFeaturesService::class.java)
   }
}
