package app.di.bindings

import app.data.notecard.SyllabusItemProgressTable
import app.data.notecard.SyllabusItemTable
import app.exam.sync.ExamQuestionSync
import app.syllabus.cache.SyllabusItemCache
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object ProviderFactory : (i_2<out Any>) -> ProviderFactory.ProviderBuilder {
    /**
     * Returns a builder that holds providers; nothing is fetched until build is called.
     */
    override fun invoke(providers: i_2<out Any>): ProviderBuilder = ProviderBuilder(providers)
    class ProviderBuilder(private val provider: i_2<out Any>): ExamQuestionSync {
        // Every build call fetches the three dependencies again and returns a new
        // SyllabusItemCache.
        override fun build(): SyllabusItemCache = SyllabusItemCache(
            objectMapper = provider.c().a(f_2(ObjectMapper::class.java), null),
            syllabusItemTable = provider.c().a(f_2(SyllabusItemTable::class.java), null),
            syllabusItemProgressTable = provider.c().a(f_2(SyllabusItemProgressTable::class.java), null)
        )
    }
}
