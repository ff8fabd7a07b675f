/*
 * Produces the SyllabusRetrofit implementation by resolving the Retrofit instance from Kodein and
 * calling create with the interface class.
 */
package app.di.bindings

import app.api.syllabus.SyllabusApi
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

/**
 * A Retrofit binding must exist when invoke runs, and each call invokes create again rather than
 * reusing an earlier result.
 */
object SyllabusRetrofitFactory :
    Function1<NoArgBindingKodein<*>, SyllabusApi.SyllabusRetrofit> {
    /**
     * Supplies SyllabusApiFactory's service argument; obtained from Retrofit by interface class.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>): SyllabusApi.SyllabusRetrofit =
        `$this$provider`.dkodein.Instance(TT(
            Retrofit::class.java), null).create(
            SyllabusApi.SyllabusRetrofit::class.java)
}
