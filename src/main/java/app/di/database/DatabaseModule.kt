/*
 * Supplies the app's storage objects through Kodein dependency injection. Each table binding asks
 * the shared StorIOSQLiteOpenHelper for the resolver registered under a model class and casts it
 * to the concrete table type. Each repository binding pulls those tables back out of the same
 * container and passes them to its constructor. Every binding is a provider, so its block runs
 * again on each retrieval. Nothing in this module is built until a caller asks for it.
 */
package app.di.database

import app.logging.Logger
import app.storage.storio.StorIOSQLiteOpenHelper
import app.notification.repo.NotificationPreferenceRepository
import app.notification.repo.NotificationRepository
import app.profile.certificate.repo.UserCertificateRepository
import app.profile.skill.repo.UserSkillRepository
import app.training.data.UserTrainingRepository
import app.storage.tables.CategoryTable
import app.storage.tables.ParameterTable
import app.storage.tables.QueuedCommandTable
import app.storage.tables.RatingsTable
import app.storage.tables.SavedItemTable
import app.storage.tables.UserRatingTable
import app.notifications.db.DeliveryMethodTable
import app.notifications.db.DeliverySelectionTable
import app.notifications.db.NotificationPreferenceTable
import app.notifications.db.NotificationTable
import app.plans.storage.PlanFeatureTable
import app.storage.profile.UserDao
import app.storage.profile.UserLinkTable
import app.storage.profile.certificates.CertificateTypeTable
import app.storage.profile.certificates.UserCertificateTable
import app.db.skills.SkillLevelTable
import app.db.skills.SkillTypeTable
import app.db.skills.UserSkillTable
import app.training.db.TrainingTypeTable
import app.training.db.UserTrainingTable
import app.video.stats.VideoStatTable
import app.video.subtitles.VideoSubtitleTable
import app.sync.DatabaseCleaner
import com.branera.core.model.QueuedCommand
import com.branera.core.model.SavedItem
import com.branera.core.model.Category
import com.branera.core.model.notification.CoreNotification
import com.branera.core.model.notification.CoreNotificationDeliveryMethod
import com.branera.core.model.notification.CoreNotificationPreference
import com.branera.core.model.notification.CoreNotificationType
import com.branera.core.model.param.BaseParameter
import com.branera.core.model.plans.PlanFeature
import com.branera.core.model.profile.User
import com.branera.core.model.profile.UserLink
import com.branera.core.model.profile.certificates.CertificateType
import com.branera.core.model.profile.certificates.UserCertificate
import com.branera.core.model.profile.skills.SkillLevel
import com.branera.core.model.profile.skills.SkillType
import com.branera.core.model.profile.skills.UserSkill
import com.branera.core.model.profile.trainings.TrainingType
import com.branera.core.model.profile.trainings.UserTraining
import com.branera.core.model.ratings.CoreRatings
import com.branera.core.model.ratings.UserRating
import com.branera.core.model.stats.VideoStat
import com.branera.core.model.video.VideoSubtitle
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

/**
 * Bindings resolve lazily at retrieval time, so their order inside this block does not matter. A
 * repository may be declared before or after the tables it asks for. StorIOSQLiteOpenHelper and
 * Logger must be bound in the container that includes this module, or any retrieval that needs
 * them fails.
 */
val databaseModule = Kodein.Module("DatabaseModule") {
    // Every table binding follows this pattern. The model class passed to getResolver is the
    // lookup key, and the cast names the concrete type callers receive. If the resolver registered
    // for that key is not of the cast type, the `as` cast throws when the binding is retrieved,
    // not when the module is built.
    bind<ParameterTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(BaseParameter::class.java) as ParameterTable
    }
    bind<QueuedCommandTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(QueuedCommand::class.java) as QueuedCommandTable
    }
    bind<UserDao>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(User::class.java) as UserDao
    }
    // The cleaner gets a logger and the helper's table collection. The collection is read once per
    // retrieval, so each new DatabaseCleaner holds whatever getTables returned at that moment.
    bind<DatabaseCleaner>() with provider {
        val logger = instance<Logger>()
        val tables = instance<StorIOSQLiteOpenHelper>().getTables()
        DatabaseCleaner(logger, tables)
    }

    bind<SavedItemTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(SavedItem::class.java) as SavedItemTable
    }
    bind<CategoryTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(Category::class.java) as CategoryTable
    }
    bind<RatingsTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(CoreRatings::class.java) as RatingsTable
    }
    bind<UserRatingTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(UserRating::class.java) as UserRatingTable
    }

    // The notification tables share the helper with every other table; only the key class differs.
    bind<NotificationTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(CoreNotification::class.java) as NotificationTable
    }

    // This preference table is looked up under CoreNotificationType, not
    // CoreNotificationPreference. Changing which model class the helper registers for this table
    // means changing this key as well.
    bind<NotificationPreferenceTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(CoreNotificationType::class.java) as NotificationPreferenceTable
    }
    bind<DeliveryMethodTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(CoreNotificationDeliveryMethod::class.java) as DeliveryMethodTable
    }
    // DeliverySelectionTable is keyed by CoreNotificationPreference. The key and table names do
    // not line up one to one in this group, so check the helper's registrations before editing
    // either side.
    bind<DeliverySelectionTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(CoreNotificationPreference::class.java) as DeliverySelectionTable
    }
    // Each repository binding is assembled only from other bindings in this module. The declared
    // variable types tell instance() which binding to fetch. For example, `val
    // deliveryMethodTable: DeliveryMethodTable = instance()` resolves the DeliveryMethodTable
    // provider above.
    bind<NotificationPreferenceRepository>() with provider {

        val deliveryMethodTable: DeliveryMethodTable = instance()
        val deliverySelectionTable: DeliverySelectionTable = instance()
        val preferenceTable: NotificationPreferenceTable = instance()

        NotificationPreferenceRepository(deliveryMethodTable, deliverySelectionTable, preferenceTable)
    }

    // One retrieval here runs the NotificationPreferenceTable provider twice: once for
    // preferenceTable, and once inside the NotificationPreferenceRepository provider. It also
    // builds a fresh preference repository. Whether the two tables are the same object depends on
    // what getResolver returns.
    bind<NotificationRepository>() with provider {

        val notificationTable: NotificationTable = instance()
        val preferenceTable: NotificationPreferenceTable = instance()
        // This dependency on another repository binding means NotificationPreferenceRepository
        // must stay resolvable. Removing or renaming it breaks NotificationRepository retrieval
        // too.
        val preferenceRepository: NotificationPreferenceRepository = instance()

        NotificationRepository(notificationTable, preferenceTable, preferenceRepository)
    }

    bind<UserLinkTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(UserLink::class.java) as UserLinkTable
    }
    bind<VideoStatTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(VideoStat::class.java) as VideoStatTable
    }
    bind<VideoSubtitleTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(VideoSubtitle::class.java) as VideoSubtitleTable
    }


    // The skill group registers three tables keyed by SkillLevel, SkillType and UserSkill. The
    // repository below combines them.
    bind<SkillLevelTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(SkillLevel::class.java) as SkillLevelTable
    }
    bind<SkillTypeTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(SkillType::class.java) as SkillTypeTable
    }
    bind<UserSkillTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(UserSkill::class.java) as UserSkillTable
    }
    // The constructor takes the user table first, then the type and level lookup tables. Swapping
    // the order would not compile, because each argument has a distinct table type.
    bind<UserSkillRepository>() with provider {

        val userSkillTable: UserSkillTable = instance()
        val skillTypeTable: SkillTypeTable = instance()
        val skillLevelTable: SkillLevelTable = instance()

        UserSkillRepository(userSkillTable, skillTypeTable, skillLevelTable)
    }

    bind<TrainingTypeTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(TrainingType::class.java) as TrainingTypeTable
    }
    bind<UserTrainingTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(UserTraining::class.java) as UserTrainingTable
    }
    // The training and certificate repositories each take two tables, following the same pattern
    // as the skill repository. The user-owned table comes first and the type table second.
    bind<UserTrainingRepository>() with provider {

        val userTrainingTable: UserTrainingTable = instance()
        val trainingTypeTable: TrainingTypeTable = instance()

        UserTrainingRepository(userTrainingTable, trainingTypeTable)
    }

    bind<UserCertificateTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(UserCertificate::class.java) as UserCertificateTable
    }
    bind<CertificateTypeTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(CertificateType::class.java) as CertificateTypeTable
    }
    // The certificate tables are fetched fresh on each retrieval of the repository, as with every
    // provider here.
    bind<UserCertificateRepository>() with provider {

        val userCertificateTable: UserCertificateTable = instance()
        val certificateTypeTable: CertificateTypeTable = instance()

        UserCertificateRepository(userCertificateTable, certificateTypeTable)
    }

    // PlanFeatureTable has no repository binding in this module. Callers retrieve the table
    // itself.
    bind<PlanFeatureTable>() with provider {
        val storIOSQLiteOpenHelper = instance<StorIOSQLiteOpenHelper>()
        storIOSQLiteOpenHelper.getResolver(PlanFeature::class.java) as PlanFeatureTable
    }
}
