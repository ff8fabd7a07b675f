/*
 * Supplies ProviderBuilder, an ExamQuestionSync whose build() creates SyllabusItemCache objects.
 * The factory only captures the binding context. The ObjectMapper and the two syllabus tables are
 * resolved when build() runs, and again on every later call.
 */
package app.di.bindings

import app.data.notecard.SyllabusItemProgressTable
import app.data.notecard.SyllabusItemTable
import app.exam.sync.ExamQuestionSync
import app.syllabus.cache.SyllabusItemCache
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ProviderFactory : (NoArgBindingKodein<out Any>) -> ProviderFactory.ProviderBuilder {
    override fun invoke(providers: NoArgBindingKodein<out Any>): ProviderBuilder = ProviderBuilder(providers)
    class ProviderBuilder(private val provider: NoArgBindingKodein<out Any>): ExamQuestionSync {
        // CertificateBuilder calls build() on a resolved ExamQuestionSync. When this builder is
        // the bound one, the cache made here becomes the syllabusItemHandler of a SyllabusCache.
        override fun build(): SyllabusItemCache = SyllabusItemCache(
            objectMapper = provider.dkodein.Instance(TT(ObjectMapper::class.java), null),
            dao = provider.dkodein.Instance(TT(SyllabusItemTable::class.java), null),
            syllabusItemProgressDao = provider.dkodein.Instance(TT(SyllabusItemProgressTable::class.java), null)
        )
    }
}
