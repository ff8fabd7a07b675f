/*
 * Builds a CourseContentSync from the ObjectMapper, ContentTable and CourseAuthorTable resolved
 * from the binding context, as a new object on each call. ContentTable is also the type
 * UserSettingsFactory hands to ContentCache.
 */
package app.di.bindings

import app.data.notecard.ContentTable
import app.data.notecard.CourseAuthorTable
import com.fasterxml.jackson.databind.ObjectMapper
import content.sync.CourseContentSync
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object MapperRepositoryFactory : (NoArgBindingKodein<out Any>) -> CourseContentSync {
    override fun invoke(providers: NoArgBindingKodein<out Any>): CourseContentSync = CourseContentSync(
        objectMapper = providers.dkodein.Instance(TT(ObjectMapper::class.java), null),
        contentDao = providers.dkodein.Instance(TT(ContentTable::class.java), null),
        courseAuthorDao = providers.dkodein.Instance(TT(CourseAuthorTable::class.java), null)
    )
}
