package app.di.bindings

import app.content.exam.ExamApi
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object ExamServiceFactory :
    Function1<NoArgBindingKodein<*>, ExamApi.ExamService> {
    /**
     * Obtained from the resolved Retrofit instance by its interface class, not constructed.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>): ExamApi.ExamService =
        `$this$provider`.dkodein.Instance(TT(
            Retrofit::class.java), null).create(
            ExamApi.ExamService::class.java)
}
