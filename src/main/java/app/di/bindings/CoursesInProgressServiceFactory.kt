package app.di.bindings

import app.content.progress.CoursesInProgressApi
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

object CoursesInProgressServiceFactory :
    Function1<i_2<*>, CoursesInProgressApi.CoursesInProgressService> {
    /**
     * Same pattern as ExamServiceFactory: look up r_2, then pass this interface class to b().
     */
    override operator fun invoke(`$this$provider`: i_2<*>): CoursesInProgressApi.CoursesInProgressService =
        `$this$provider`.c().a(f_2(
            r_2::class.java), null).b(
            CoursesInProgressApi.CoursesInProgressService::class.java)
}
