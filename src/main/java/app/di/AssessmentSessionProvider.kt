package app.di

import app.sync.user.skills.UserSkillSyncer
import app.playback.settings.AppSettings
import app.profile.skill.repo.UserSkillRepository
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a UserSkillSyncer from positional arguments, so mapper, repo and settings must stay in
 * this order.
 */
val AssessmentSessionProvider: (i_2<*>) -> UserSkillSyncer = { scope ->
    val mapper = scope.c().a(f_2(ObjectMapper::class.java), null)

    val repo = scope.c().a(f_2(UserSkillRepository::class.java), null)

    val settings = scope.c().a(f_2(AppSettings::class.java), null)

    UserSkillSyncer(mapper, repo, settings)
}
