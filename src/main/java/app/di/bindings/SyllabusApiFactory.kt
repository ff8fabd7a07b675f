/*
 * Builds a SyllabusApi from a SyllabusApi.SyllabusRetrofit service, the ObjectMapper and the
 * UrlResolver, each looked up from Kodein.
 */
package app.di.bindings

import app.api.syllabus.SyllabusApi
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object SyllabusApiFactory :
    Function1<NoArgBindingKodein<*>, SyllabusApi> {
    /**
     * The service has the type that SyllabusRetrofitFactory produces from Retrofit.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>) =
        SyllabusApi(service = `$this$provider`.dkodein.Instance(TT(
            SyllabusApi.SyllabusRetrofit::class.java), null), objectMapper =
            `$this$provider`.dkodein.Instance(TT(ObjectMapper::class.java), null), urlProvider =
            `$this$provider`.dkodein.Instance(TT(UrlResolver::class.java), null))
}
