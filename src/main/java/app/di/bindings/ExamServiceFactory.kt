package app.di.bindings

import app.content.exam.ExamApi
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

object ExamServiceFactory :
    Function1<i_2<*>, ExamApi.ExamService> {
    /**
     * Obtained from the resolved r_2 instance by its interface class, not constructed.
     */
    override operator fun invoke(`$this$provider`: i_2<*>): ExamApi.ExamService =
        `$this$provider`.c().a(f_2(
            r_2::class.java), null).b(
            ExamApi.ExamService::class.java)
}
