/*
 * Builds the UserSkillSyncer that the create and get user-skill providers resolve, from the shared
 * ObjectMapper, a UserSkillRepository and AppSettings.
 */
package app.di

import app.sync.user.skills.UserSkillSyncer
import app.playback.settings.AppSettings
import app.profile.skill.repo.UserSkillRepository
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * All three values are fetched before construction, so a lookup that throws leaves no syncer
 * built.
 */
val AssessmentSessionProvider: (NoArgBindingKodein<*>) -> UserSkillSyncer = { scope ->
    val mapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null)

    val repo = scope.dkodein.Instance(TT(UserSkillRepository::class.java), null)

    val settings = scope.dkodein.Instance(TT(AppSettings::class.java), null)

    UserSkillSyncer(mapper, repo, settings)
}
