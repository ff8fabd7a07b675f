package app.di

import api.skills.SkillApi
import app.parsing.ParsingManagerContract
import app.sync.user.skills.UserSkillSyncer
import app.command.skill.CreateUserSkillCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * The UserSkillSyncer passed here is the type AssessmentSessionProvider yields. Arguments are
 * positional, so keep parsingManager, logger, tableRegistry, api, syncer in order.
 */
val AssessmentBundleProvider: (i_2<*>) -> CreateUserSkillCommand = { scope ->
    val parsingManager = scope.c().a(f_2(ParsingManagerContract::class.java), null)

    val logger = scope.c().a(f_2(Logger::class.java), null)

    val tableRegistry = scope.c().a(f_2(TableRegistry::class.java), null)

    val api = scope.c().a(f_2(SkillApi::class.java), null)

    val syncer = scope.c().a(f_2(UserSkillSyncer::class.java), null)

    CreateUserSkillCommand(parsingManager, logger, tableRegistry, api, syncer)
}
