package app.di

import api.skills.SkillApiImpl
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Same shape as CourseDownloadRepositoryProvider: nested service, then ObjectMapper, then
 * UrlResolver, in constructor order.
 */
val CourseStoreRepositoryProvider: (i_2<*>) -> SkillApiImpl = { scope ->
    val skillService = scope.c().a(f_2(SkillApiImpl.SkillService::class.java), null)

    val objectMapper = scope.c().a(f_2(ObjectMapper::class.java), null)

    val urlResolver = scope.c().a(f_2(UrlResolver::class.java), null)

    SkillApiImpl(skillService, objectMapper, urlResolver)
}
