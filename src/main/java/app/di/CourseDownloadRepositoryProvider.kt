/*
 * Builds CertificateApiImpl from the CertificateService that ExamProvider creates through
 * Retrofit, the shared ObjectMapper and a UrlResolver, passed in that constructor order.
 */
package app.di

import api.certificates.CertificateApiImpl
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * The service type is nested in CertificateApiImpl, and its binding has to resolve before this
 * object can be built.
 */
val CourseDownloadRepositoryProvider: (NoArgBindingKodein<*>) -> CertificateApiImpl = { scope ->
    val service = scope.dkodein.Instance(TT(CertificateApiImpl.CertificateService::class.java), null)

    val objectMapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null)

    val urlResolver = scope.dkodein.Instance(TT(UrlResolver::class.java), null)

    CertificateApiImpl(service, objectMapper, urlResolver)
}
