package app.di

import api.skills.SkillApi
import app.command.skill.UpdateUserSkillCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.sync.user.skills.UserSkillSyncer
import q.c.a.f_2
import q.c.a.k0.i_2

class PresenterBundleFactory : (i_2<*>) -> UpdateUserSkillCommand {
    override fun invoke(scope: i_2<*>): UpdateUserSkillCommand {
        // Each lookup is keyed by the class literal; the local names do not describe the fetched
        // types.
        val buildId: ParsingManagerContract = scope.c().a(f_2(ParsingManagerContract::class.java), null)
        val categoryBreadcrumbRepository: Logger = scope.c().a(f_2(Logger::class.java), null)
        val configRepository: TableRegistry = scope.c().a(f_2(TableRegistry::class.java), null)
        val versionRepository: SkillApi = scope.c().a(f_2(SkillApi::class.java), null)
        val domainConfigRepository: UserSkillSyncer = scope.c().a(f_2(UserSkillSyncer::class.java), null)
        // Arguments are positional, so this order must track UpdateUserSkillCommand's constructor
        // parameters.
        return UpdateUserSkillCommand(buildId, categoryBreadcrumbRepository, configRepository, versionRepository, domainConfigRepository)
    }
}
