package app.di

import app.command.skill.DeleteUserSkillCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import api.skills.SkillApi
import q.c.a.f_2
import q.c.a.k0.i_2

class ContentRepositoryFactory : (i_2<*>) -> DeleteUserSkillCommand {
    override fun invoke(scope: i_2<*>): DeleteUserSkillCommand {
        val buildId: ParsingManagerContract = scope.c().a(f_2(ParsingManagerContract::class.java), null)
        val categoryBreadcrumbRepository: Logger = scope.c().a(f_2(Logger::class.java), null)
        val configRepository: TableRegistry = scope.c().a(f_2(TableRegistry::class.java), null)
        val versionRepository: SkillApi = scope.c().a(f_2(SkillApi::class.java), null)
        // Same first four dependencies, in the same order, as UpdateUserSkillCommand but without
        // the syncer.
        return DeleteUserSkillCommand(buildId, categoryBreadcrumbRepository, configRepository, versionRepository)
    }
}
