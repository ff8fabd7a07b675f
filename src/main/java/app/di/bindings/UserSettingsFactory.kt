package app.di.bindings

import app.data.notecard.ContentTable
import app.syllabus.cache.ContentCache
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object UserSettingsFactory : (i_2<out Any>) -> ContentCache {
    /**
     * Each call constructs a new ContentCache from the ObjectMapper and ContentTable taken from
     * providers.
     */
    override fun invoke(providers: i_2<out Any>): ContentCache = ContentCache(
        objectMapper = providers.c().a(f_2(ObjectMapper::class.java), null),
        contentTable = providers.c().a(f_2(ContentTable::class.java), null)
    )
}
