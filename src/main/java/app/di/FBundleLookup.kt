package app.di

import plan.features.api.PlanFeaturesService
import q.c.a.f_2
import q.c.a.k0.i_2
import retrofit2.Retrofit

internal object FBundleLookup : Function1<i_2<out Any>, PlanFeaturesService> {
   public override operator fun invoke(receiver: i_2<out Any>): PlanFeaturesService {
      // Retrofit generates this implementation at runtime, so PlanFeaturesService must be an
      // interface.
      return receiver.c().a(f_2(Retrofit::class.java), null).create(PlanFeaturesService::class.java)
   }
}
