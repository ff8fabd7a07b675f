package app.di.bindings

import app.content.progress.CoursesInProgressApi
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object CoursesInProgressServiceFactory :
    Function1<NoArgBindingKodein<*>, CoursesInProgressApi.CoursesInProgressService> {
    /**
     * Same pattern as ExamServiceFactory: look up Retrofit, then pass this interface class to create().
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>): CoursesInProgressApi.CoursesInProgressService =
        `$this$provider`.dkodein.Instance(TT(
            Retrofit::class.java), null).create(
            CoursesInProgressApi.CoursesInProgressService::class.java)
}
