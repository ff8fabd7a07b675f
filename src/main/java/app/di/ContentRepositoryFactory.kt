/*
 * Builds a DeleteUserSkillCommand from four untagged Kodein bindings: ParsingManagerContract,
 * Logger, TableRegistry and SkillApi, each looked up with a null tag.
 */
package app.di

import app.command.skill.DeleteUserSkillCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import api.skills.SkillApi
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

class ContentRepositoryFactory : (NoArgBindingKodein<*>) -> DeleteUserSkillCommand {
    override fun invoke(scope: NoArgBindingKodein<*>): DeleteUserSkillCommand {
        val buildId: ParsingManagerContract = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)
        val categoryBreadcrumbRepository: Logger = scope.dkodein.Instance(TT(Logger::class.java), null)
        val configRepository: TableRegistry = scope.dkodein.Instance(TT(TableRegistry::class.java), null)
        val versionRepository: SkillApi = scope.dkodein.Instance(TT(SkillApi::class.java), null)
        // Arguments are passed by position in the order they were resolved. Any change to the
        // constructor's parameter order must be mirrored here.
        return DeleteUserSkillCommand(buildId, categoryBreadcrumbRepository, configRepository, versionRepository)
    }
}
