package app.di.bindings

import app.data.notecard.SyllabusItemProgressTable
import app.data.notecard.SyllabusItemTable
import app.data.notecard.SyllabusTable
import app.exam.sync.ExamInfoSync
import app.exam.sync.ExamQuestionSync
import app.syllabus.cache.SyllabusCache
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object CertificateBuilderFactory : (i_2<out Any>) -> CertificateBuilderFactory.CertificateBuilder {
    /**
     * Only the providers reference is captured; SyllabusCache and its dependencies are created
     * when build runs.
     */
    override fun invoke(providers: i_2<out Any>): CertificateBuilder = CertificateBuilder(
        provider = providers
    )
    class CertificateBuilder(private val provider: i_2<out Any>): ExamInfoSync {
        // Each build also calls build on the ExamQuestionSync from providers, and the
        // SyllabusItemCache it returns becomes part of that SyllabusCache.
        override fun build(): SyllabusCache = SyllabusCache(
            objectMapper = provider.c().a(f_2(ObjectMapper::class.java), null),
            syllabusTable = provider.c().a(f_2(SyllabusTable::class.java), null),
            syllabusItemTable = provider.c().a(f_2(SyllabusItemTable::class.java), null),
            syllabusItemCache = provider.c().a(f_2(ExamQuestionSync::class.java), null).build(),
            syllabusItemProgressTable = provider.c().a(f_2(SyllabusItemProgressTable::class.java), null)
        )
    }
}
