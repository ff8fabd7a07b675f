/*
 * Builds a GetSkillLevelsCommand from the parsing manager, logger, table registry and skill API
 * shared with the other skill commands. A SkillLevelSyncHandler is the fifth constructor argument.
 */
package app.di

import api.skills.SkillApi
import app.parsing.ParsingManagerContract
import app.sync.user.skills.SkillLevelSyncHandler
import app.command.skill.GetSkillLevelsCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * The lookups run in source order before the constructor call, and the results are passed by
 * position, so reordering the constructor means reordering this list.
 */
val AssessmentScoreProvider: (NoArgBindingKodein<*>) -> GetSkillLevelsCommand = { scope ->
    val parsingManager = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)

    val logger = scope.dkodein.Instance(TT(Logger::class.java), null)

    val tableRegistry = scope.dkodein.Instance(TT(TableRegistry::class.java), null)

    val api = scope.dkodein.Instance(TT(SkillApi::class.java), null)

    val syncHandler = scope.dkodein.Instance(TT(SkillLevelSyncHandler::class.java), null)

    GetSkillLevelsCommand(parsingManager, logger, tableRegistry, api, syncHandler)
}
