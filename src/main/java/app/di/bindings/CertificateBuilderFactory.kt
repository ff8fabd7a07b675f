/*
 * Supplies a factory whose result, a CertificateBuilder, creates SyllabusCache objects on demand
 * rather than when the binding is resolved. The builder keeps only the Kodein binding context. It
 * looks up the ObjectMapper, the three syllabus tables and the ExamQuestionSync inside build(), so
 * each build() call repeats those lookups and returns a new cache.
 */
package app.di.bindings

import app.data.notecard.SyllabusItemProgressTable
import app.data.notecard.SyllabusItemTable
import app.data.notecard.SyllabusTable
import app.exam.sync.ExamInfoSync
import app.exam.sync.ExamQuestionSync
import app.syllabus.cache.SyllabusCache
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object CertificateBuilderFactory : (NoArgBindingKodein<out Any>) -> CertificateBuilderFactory.CertificateBuilder {
    override fun invoke(providers: NoArgBindingKodein<out Any>): CertificateBuilder = CertificateBuilder(
        provider = providers
    )
    class CertificateBuilder(private val provider: NoArgBindingKodein<out Any>): ExamInfoSync {
        // The syllabusItemHandler is not the resolved ExamQuestionSync itself but the object its
        // build() returns, so a second builder runs inside this one.
        override fun build(): SyllabusCache = SyllabusCache(
            objectMapper = provider.dkodein.Instance(TT(ObjectMapper::class.java), null),
            dao = provider.dkodein.Instance(TT(SyllabusTable::class.java), null),
            syllabusItemDao = provider.dkodein.Instance(TT(SyllabusItemTable::class.java), null),
            syllabusItemHandler = provider.dkodein.Instance(TT(ExamQuestionSync::class.java), null).build(),
            itemProgressDao = provider.dkodein.Instance(TT(SyllabusItemProgressTable::class.java), null)
        )
    }
}
