package app.di.bindings

import app.api.syllabus.SyllabusApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object SyllabusApiFactory :
    Function1<i_2<*>, SyllabusApi> {
    /**
     * The service argument is the SyllabusRetrofit type that SyllabusRetrofitFactory produces;
     * ObjectMapper and UrlResolver come from the same provider.
     */
    override operator fun invoke(`$this$provider`: i_2<*>) =
        SyllabusApi(service = `$this$provider`.c().a(f_2(
            SyllabusApi.SyllabusRetrofit::class.java), null), objectMapper =
            `$this$provider`.c().a(f_2(ObjectMapper::class.java), null), urlResolver =
            `$this$provider`.c().a(f_2(UrlResolver::class.java), null))
}
