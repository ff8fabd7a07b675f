/*
 * Builds an UpdateUserSkillCommand from five untagged bindings. It takes the same four as the
 * delete command's factory (ParsingManagerContract, Logger, TableRegistry, SkillApi) plus a
 * UserSkillSyncer.
 */
package app.di

import api.skills.SkillApi
import app.command.skill.UpdateUserSkillCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.user.skills.UserSkillSyncer
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

class PresenterBundleFactory : (NoArgBindingKodein<*>) -> UpdateUserSkillCommand {
    override fun invoke(scope: NoArgBindingKodein<*>): UpdateUserSkillCommand {
        val buildId: ParsingManagerContract = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)
        val categoryBreadcrumbRepository: Logger = scope.dkodein.Instance(TT(Logger::class.java), null)
        val configRepository: TableRegistry = scope.dkodein.Instance(TT(TableRegistry::class.java), null)
        val versionRepository: SkillApi = scope.dkodein.Instance(TT(SkillApi::class.java), null)
        // The UserSkillSyncer is the only dependency this command has beyond the delete command's
        // set.
        val domainConfigRepository: UserSkillSyncer = scope.dkodein.Instance(TT(UserSkillSyncer::class.java), null)
        // The five arguments are positional and follow the resolution order above. Keep this order
        // in step with the constructor's parameter order.
        return UpdateUserSkillCommand(buildId, categoryBreadcrumbRepository, configRepository, versionRepository, domainConfigRepository)
    }
}
