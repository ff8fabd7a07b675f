package app.di

import api.skills.SkillApi
import app.parsing.ParsingManagerContract
import app.sync.user.skills.SkillTypeSyncHandler
import app.command.skill.GetPossibleSkillsCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Mirrors AssessmentScoreProvider except the fifth argument is a SkillTypeSyncHandler. Keep each
 * skill command paired with its own handler type.
 */
val AssessmentHistoryProvider: (i_2<*>) -> GetPossibleSkillsCommand = { scope ->
    val parsingManager = scope.c().a(f_2(ParsingManagerContract::class.java), null)

    val logger = scope.c().a(f_2(Logger::class.java), null)

    val tableRegistry = scope.c().a(f_2(TableRegistry::class.java), null)

    val api = scope.c().a(f_2(SkillApi::class.java), null)

    val syncHandler = scope.c().a(f_2(SkillTypeSyncHandler::class.java), null)

    GetPossibleSkillsCommand(parsingManager, logger, tableRegistry, api, syncHandler)
}
