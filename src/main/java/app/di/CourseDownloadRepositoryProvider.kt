package app.di

import api.certificates.CertificateApiImpl
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * The CertificateService resolved here is the type ExamProvider yields. Arguments stay positional:
 * service, objectMapper, urlResolver.
 */
val CourseDownloadRepositoryProvider: (i_2<*>) -> CertificateApiImpl = { scope ->
    val service = scope.c().a(f_2(CertificateApiImpl.CertificateService::class.java), null)

    val objectMapper = scope.c().a(f_2(ObjectMapper::class.java), null)

    val urlResolver = scope.c().a(f_2(UrlResolver::class.java), null)

    CertificateApiImpl(service, objectMapper, urlResolver)
}
