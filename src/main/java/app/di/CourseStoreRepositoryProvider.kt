/*
 * Builds SkillApiImpl from its nested SkillService, the shared ObjectMapper and a UrlResolver, all
 * resolved from Kodein without tags and passed in constructor order.
 */
package app.di

import api.skills.SkillApiImpl
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * This follows CourseDownloadRepositoryProvider and differs only in the service type and the class
 * it builds.
 */
val CourseStoreRepositoryProvider: (NoArgBindingKodein<*>) -> SkillApiImpl = { scope ->
    val skillService = scope.dkodein.Instance(TT(SkillApiImpl.SkillService::class.java), null)

    val objectMapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null)

    val urlResolver = scope.dkodein.Instance(TT(UrlResolver::class.java), null)

    SkillApiImpl(skillService, objectMapper, urlResolver)
}
