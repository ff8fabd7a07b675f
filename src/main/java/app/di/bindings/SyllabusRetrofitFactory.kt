package app.di.bindings

import app.api.syllabus.SyllabusApi
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

object SyllabusRetrofitFactory :
    Function1<i_2<*>, SyllabusApi.SyllabusRetrofit> {
    /**
     * Supplies SyllabusApiFactory's service argument; obtained from r_2 by interface class.
     */
    override operator fun invoke(`$this$provider`: i_2<*>): SyllabusApi.SyllabusRetrofit =
        `$this$provider`.c().a(f_2(
            r_2::class.java), null).b(
            SyllabusApi.SyllabusRetrofit::class.java)
}
