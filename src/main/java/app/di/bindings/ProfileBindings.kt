/*
 * Registers one Kodein provider for each profile command. Most of them delegate construction to an
 * app.di definition or factory that receives the binding context. Entries written as X()(k) first
 * create the factory object and then invoke it with k, while the others pass k straight in.
 * BulkUpdateUserSocialLinksCommand is the only command built directly here; its five dependencies
 * are looked up by type.
 */
package app.di.bindings

import app.command.certificate.CreateUserCertificateCommand
import app.command.certificate.DeleteUserCertificateCommand
import app.command.certificate.GetPossibleCertificatesCommand
import app.command.certificate.GetUserCertificatesCommand
import app.command.certificate.UpdateUserCertificateCommand
import app.command.profile.BulkUpdateUserSocialLinksCommand
import app.command.profile.GetUserSocialLinksCommand
import app.command.skill.CreateUserSkillCommand
import app.command.skill.DeleteUserSkillCommand
import app.command.skill.GetPossibleSkillsCommand
import app.command.skill.GetSkillLevelsCommand
import app.command.skill.GetUserSkillsCommand
import app.command.skill.UpdateUserSkillCommand
import app.di.AnnotationCoreDefinition
import app.di.AssessmentBundleProvider
import app.di.AssessmentHistoryProvider
import app.di.AssessmentReportProvider
import app.di.AssessmentScoreProvider
import app.di.BookCoreDefinition
import app.di.CBundleFactory
import app.di.ContentCoreDefinition
import app.di.ContentRepositoryFactory
import app.di.DBundleFactory
import app.di.EBundleFactory
import app.di.EGcBundleFactory
import app.di.LessonListUseCaseDefinition
import app.di.LessonListViewModelDefinition
import app.di.PresenterBundleFactory
import app.di.ThumbCoreDefinition
import app.di.WatchlistRepositoryFactory
import command.training.CreateUserTrainingCommand
import command.training.DeleteUserTrainingCommand
import command.training.GetAllPossibleTrainingsCommand
import command.training.GetAllUserTrainingsCommand
import command.training.UpdateUserTrainingCommand
import org.kodein.di.Kodein
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

/**
 * The profile tab's commands (skills, certificates, trainings, social links), each built by the
 * app.di definition that names it. DependencyModule applies these bindings.
 */
object ProfileBindings : (Kodein.Builder) -> Unit {
    /**
     * Only retypes the provider's receiver so the definitions accept it. Because generics are
     * erased, the unchecked cast does no runtime check.
     */
    @Suppress("UNCHECKED_CAST")
    private val NoArgBindingKodein<*>.k get() = this as NoArgBindingKodein<Any>

    /**
     * with(builder) makes bind available on the builder. Every command type is bound exactly once,
     * and binding one again in the same container makes Kodein reject it unless overriding is
     * allowed.
     */
    override fun invoke(builder: Kodein.Builder) = with(builder) {
        // A provider runs on every retrieval, so each request for a command builds a fresh
        // instance and none are shared.
        bind<GetPossibleSkillsCommand>() with provider { AssessmentHistoryProvider(k) }
        bind<GetSkillLevelsCommand>() with provider { AssessmentScoreProvider(k) }
        bind<GetUserSkillsCommand>() with provider { AssessmentReportProvider(k) }
        bind<CreateUserSkillCommand>() with provider { AssessmentBundleProvider(k) }
        bind<UpdateUserSkillCommand>() with provider { PresenterBundleFactory()(k) }
        bind<DeleteUserSkillCommand>() with provider { ContentRepositoryFactory()(k) }
        bind<GetPossibleCertificatesCommand>() with provider { CBundleFactory(k) }
        bind<GetUserCertificatesCommand>() with provider { DBundleFactory(k) }
        bind<CreateUserCertificateCommand>() with provider { LessonListUseCaseDefinition(k) }
        bind<UpdateUserCertificateCommand>() with provider { EGcBundleFactory(k) }
        bind<DeleteUserCertificateCommand>() with provider { LessonListViewModelDefinition(k) }
        bind<GetAllPossibleTrainingsCommand>() with provider { ContentCoreDefinition(k) }
        bind<GetAllUserTrainingsCommand>() with provider { BookCoreDefinition(k) }
        bind<CreateUserTrainingCommand>() with provider { WatchlistRepositoryFactory()(k) }
        bind<UpdateUserTrainingCommand>() with provider { AnnotationCoreDefinition(k) }
        bind<DeleteUserTrainingCommand>() with provider { ThumbCoreDefinition(k) }
        bind<GetUserSocialLinksCommand>() with provider { EBundleFactory(k) }
        // Each instance() is resolved by the constructor's parameter type when this provider runs,
        // not when it is bound. A missing binding for any of the five therefore fails only at the
        // first retrieval of this command.
        bind<BulkUpdateUserSocialLinksCommand>() with provider {
            BulkUpdateUserSocialLinksCommand(instance(), instance(), instance(), instance(), instance())
        }
    }
}
