package app.di

import api.skills.SkillApiImpl.SkillService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

class ScopedRatingsResolver : (NoArgBindingKodein<*>) -> SkillService {
    override fun invoke(scope: NoArgBindingKodein<*>): SkillService {
        // The SkillService comes from the Retrofit instance, not a constructor.
        val holder: Retrofit = scope.dkodein.Instance(TT(Retrofit::class.java), null)
        return holder.create(SkillService::class.java)
    }
}
