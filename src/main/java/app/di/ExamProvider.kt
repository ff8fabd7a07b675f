package app.di

import api.certificates.CertificateApiImpl
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

/**
 * Yields the CertificateService that CourseDownloadRepositoryProvider resolves, taken from r_2's
 * b.
 */
val ExamProvider: (i_2<*>) -> CertificateApiImpl.CertificateService = { scope ->
    scope.c().a(f_2(r_2::class.java), null).b(CertificateApiImpl.CertificateService::class.java)
}
