package app.di.bindings

import app.data.notecard.ContentTable
import app.data.notecard.CourseAuthorTable
import com.fasterxml.jackson.databind.ObjectMapper
import content.sync.CourseContentSync
import q.c.a.f_2
import q.c.a.k0.i_2

object MapperRepositoryFactory : (i_2<out Any>) -> CourseContentSync {
    /**
     * Each call builds a new CourseContentSync, and its three dependencies are fetched from
     * providers in the order the arguments are written.
     */
    override fun invoke(providers: i_2<out Any>): CourseContentSync = CourseContentSync(
        objectMapper = providers.c().a(f_2(ObjectMapper::class.java), null),
        contentTable = providers.c().a(f_2(ContentTable::class.java), null),
        courseAuthorTable = providers.c().a(f_2(CourseAuthorTable::class.java), null)
    )
}
