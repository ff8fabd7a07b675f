/*
 * Creates a ContentCache over the ContentTable with the ObjectMapper, both resolved by type with
 * no tag from the Kodein context, as a new cache on each call.
 */
package app.di.bindings

import app.data.notecard.ContentTable
import app.syllabus.cache.ContentCache
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object UserSettingsFactory : (NoArgBindingKodein<out Any>) -> ContentCache {
    override fun invoke(providers: NoArgBindingKodein<out Any>): ContentCache = ContentCache(
        objectMapper = providers.dkodein.Instance(TT(ObjectMapper::class.java), null),
        dao = providers.dkodein.Instance(TT(ContentTable::class.java), null)
    )
}
