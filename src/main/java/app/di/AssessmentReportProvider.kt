/*
 * Builds a GetUserSkillsCommand from the same five dependencies, in the same order, that
 * AssessmentBundleProvider gives CreateUserSkillCommand. These include the UserSkillSyncer built
 * by AssessmentSessionProvider.
 */
package app.di

import api.skills.SkillApi
import app.parsing.ParsingManagerContract
import app.sync.user.skills.UserSkillSyncer
import app.command.skill.GetUserSkillsCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * Each dependency is resolved with a null tag, so only untagged bindings of these types are used.
 */
val AssessmentReportProvider: (NoArgBindingKodein<*>) -> GetUserSkillsCommand = { scope ->
    val parsingManager = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)

    val logger = scope.dkodein.Instance(TT(Logger::class.java), null)

    val tableRegistry = scope.dkodein.Instance(TT(TableRegistry::class.java), null)

    val api = scope.dkodein.Instance(TT(SkillApi::class.java), null)

    val syncer = scope.dkodein.Instance(TT(UserSkillSyncer::class.java), null)

    GetUserSkillsCommand(parsingManager, logger, tableRegistry, api, syncer)
}
