package app.di

import plan.features.api.PlanFeatures
import plan.features.api.PlanFeaturesService
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Despite the object name, this produces PlanFeatures from the features service, an ObjectMapper
 * and the URL resolver.
 */
internal object ReceiptRepositoryFactory : Function1<i_2<out Any>, PlanFeatures> {
   public override operator fun invoke(receiver: i_2<out Any>): PlanFeatures {
      return PlanFeatures(
         receiver.c().a(f_2(PlanFeaturesService::class.java), null),
         receiver.c().a(f_2(ObjectMapper::class.java), null),
         receiver.c().a(f_2(UrlResolver::class.java), null)
      )
   }
}
