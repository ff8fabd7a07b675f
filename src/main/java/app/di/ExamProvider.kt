package app.di

import api.certificates.CertificateApiImpl
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

/**
 * Yields the CertificateService that CourseDownloadRepositoryProvider resolves, taken from Retrofit's
 * create.
 */
val ExamProvider: (NoArgBindingKodein<*>) -> CertificateApiImpl.CertificateService = { scope ->
    scope.dkodein.Instance(TT(Retrofit::class.java), null).create(CertificateApiImpl.CertificateService::class.java)
}
