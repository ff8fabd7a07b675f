package app.di

import api.skills.SkillApiImpl.SkillService
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

class ScopedRatingsResolver : (i_2<*>) -> SkillService {
    override fun invoke(scope: i_2<*>): SkillService {
        // The SkillService comes from the r_2 instance, not a constructor.
        val holder: r_2 = scope.c().a(f_2(r_2::class.java), null)
        return holder.b(SkillService::class.java)
    }
}
