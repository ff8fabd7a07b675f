/*
 * Moves the rows of 41 model types from a LegacyStorIOHelper into a StorIOSQLiteOpenHelper, with
 * one EntityCopy constant per type. copyAll walks the constants in declaration order. Each
 * constant checks whether the legacy helper has a DAO for its model class, casts that DAO and the
 * new-side resolver to concrete types, inserts everything from getAll, and then resets that legacy
 * DAO. A throw from any constant is reported to Crashlytics and noted in a local flag, and the
 * loop moves on to the next type. Only when no constant threw does copyAll reset every DAO the
 * legacy helper lists, so a failed type's legacy rows stay where they are.
 */
package app.database.migration

import app.data.notecard.ContentTable
import app.data.notecard.CourseAuthorTable
import app.data.notecard.NoteCardDeckTable
import app.data.notecard.NoteCardTable
import app.data.notecard.LannoZaTable
import app.data.notecard.SyllabusItemProgressTable
import app.data.notecard.SyllabusItemTable
import app.data.notecard.SyllabusTable
import app.community.db.CommunityGroupOptionsTable
import app.community.db.CommunityGroupTable
import app.community.db.CommunityMemberTable
import app.community.db.CommunityMessageTable
import app.community.db.CommunitySubscriptionTable
import app.community.db.CommunityThreadOptionsTable
import app.community.db.CommunityThreadTable
import app.lab.db.LabTable
import app.lab.db.LabTaskTable
import app.lab.db.LabTaskTestTable
import app.lab.db.LabVideoTable
import app.data.local.dao.ContentDao
import app.data.local.dao.CourseAuthorTable as CourseAuthorDao
import app.data.local.dao.NoteCardTable as NoteCardDao
import app.data.local.dao.NoteCardDeckTable as NoteCardDeckDao
import app.data.local.dao.LannoZaTable as LannoZaDao
import app.data.local.dao.SyllabusDao
import app.data.local.dao.SyllabusItemDao
import app.data.local.dao.SyllabusItemProgressDao
import app.community.storio.CommunityGroupTable as CommunityGroupDao
import app.community.storio.CommunityGroupOptionsTable as CommunityGroupOptionsDao
import app.community.storio.CommunityMemberTable as CommunityMemberDao
import app.community.storio.CommunityMessageDao
import app.community.storio.CommunitySubscriptionDao
import app.community.storio.CommunityThreadDao
import app.community.storio.CommunityThreadOptionsTable as CommunityThreadOptionsDao
import app.database.lab.LabTable as LabDao
import app.database.lab.LabTaskTable as LabTaskDao
import app.database.lab.LabTaskTestTable as LabTaskTestDao
import app.database.lab.LabVideoTable as LabVideoDao
import app.storage.storio.StorIOSQLiteOpenHelper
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
import app.legacydb.LegacyStorIOHelper
import app.storage.dao.CategoryTable as CategoryDao
import app.storage.dao.ParameterDao
import app.storage.dao.QueuedCommandDao
import app.storage.dao.RatingsDao
import app.storage.dao.SavedItemTable as SavedItemDao
import app.storage.dao.UserRatingTable as UserRatingDao
import app.storage.notification.CoreNotificationTypeDao
import app.storage.notification.DeliverySelectionDao
import app.storage.notification.NotificationDao
import app.storage.notification.NotificationDeliveryMethodDao
import app.db.plan.PlanFeatureDao
import app.db.profile.UserLinkTable as UserLinkDao
import app.db.profile.UserTable
import app.db.profile.certificates.CertificateTypeTable as CertificateTypeDao
import app.db.profile.certificates.UserCertificateTable as UserCertificateDao
import app.storage.skills.SkillLevelDao
import app.storage.skills.SkillTypeDao
import app.storage.skills.UserSkillDao
import app.db.trainings.TrainingTypeDao
import app.db.trainings.UserTrainingDao
import app.cache.stats.VideoStatTable as VideoStatDao
import app.cache.subtitles.VideoSubtitleTable as VideoSubtitleDao
import com.branera.core.model.Category
import com.branera.core.model.QueuedCommand
import com.branera.core.model.SavedItem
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
import com.branera.branera.model.Content
import com.branera.branera.model.CourseAuthor
import com.branera.branera.model.NoteCard
import com.branera.branera.model.NoteCardDeck
import com.branera.branera.model.LannoZa
import com.branera.branera.model.Syllabus
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemProgress
import com.branera.branera.model.ca.Lab
import com.branera.branera.model.ca.LabTask
import com.branera.branera.model.ca.LabTaskTest
import com.branera.branera.model.ca.LabVideo
import com.branera.branera.model.community.CommunityGroup
import com.branera.branera.model.community.CommunityGroupOptions
import com.branera.branera.model.community.CommunityMember
import com.branera.branera.model.community.CommunityMessage
import com.branera.branera.model.community.CommunitySubscription
import com.branera.branera.model.community.CommunityThread
import com.branera.branera.model.community.CommunityThreadOptions

/**
 * This class is used to migrate all of the entities from the legacy database to the new database.
 */
object DatabaseMigrator {
    /**
     * This function is responsible for returning a count of all the entity types.
     *
     * @return The count of all entity types.
     */
    val entityCount: Int
        get() = EntityCopy.values().size

    /**
     * This function is responsible for copying all the rows from the old DAO to the new database
     * object.
     *
     * @param oldDb The old database object.
     * @param toDatabase The new database object.
     */
    fun copyAll(oldDb: LegacyStorIOHelper?, toDatabase: StorIOSQLiteOpenHelper?) {
        // If either helper is null the call ends at once: nothing is copied, nothing is reported
        // to Crashlytics and no legacy DAO is reset.
        if (oldDb == null || toDatabase == null) return

        // Shared across the loop below, this becomes true as soon as any of the 41 constants
        // throws and is never set back to false within a call. It alone decides whether the final
        // reset pass runs.
        var copyFailed = false
        // values() yields the constants in declaration order, so BASEPARAMETER is copied first and
        // LABVIDEO last. A failure in one constant does not stop the later constants from running.
        EntityCopy.values().forEach { entity ->
            try {
                // Any exception from a cast, getAll, insertAll or reset inside a constant's copy
                // reaches the catch below, because it catches every Throwable.
                entity.copy(oldDb, toDatabase)
            } catch (t: Throwable) {
                // Example: if SYLLABUS, the 22nd constant, throws, the 21 earlier constants have
                // already inserted and reset their rows. The 19 later constants are still
                // attempted, and this flag then skips the reset pass.
                copyFailed = true
                // The exception is recorded as a non-fatal Crashlytics report and is not rethrown,
                // so copyAll returns normally even when some types failed.
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(t)
            }
        }

        // Reset every legacy DAO; failures here are ignored
        if (copyFailed) return
        // A DAO listed here that a constant already reset inside its own copy gets reset a second
        // time on a fully successful run.
        for (clearable in oldDb.getDaos()) {
            // This loop runs only when every copy succeeded, so a type whose copy threw keeps its
            // legacy rows. Each reset has its own try so that one throwing DAO does not keep the
            // later DAOs in daOs from being reset.
            try {
                clearable.reset()
            } catch (t: Throwable) {
            }

        }
    }

    /**
     * entityCount returns the number of these constants, 41. Their declaration order is also the
     * copy order in copyAll, so a newly added constant raises the count and runs at the position
     * where it is declared.
     */
    enum class EntityCopy {
        /**
         * Every constant follows the same steps: it checks hasDao for its model class, casts the
         * legacy DAO and the new resolver to concrete types, calls insertAll with the result of
         * getAll, and then resets the legacy DAO.
         */
        BASEPARAMETER {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                // If the legacy helper has no DAO for the class, copy returns without doing
                // anything. That case is not treated as a failure and leaves copyFailed unchanged.
                if (fromDatabase.hasDao(BaseParameter::class.java)) {
                    // The same class object is the key for hasDao, getDao and getResolver. If the
                    // returned object is not a ParameterDao, the cast throws ClassCastException,
                    // which copyAll records as a failed copy.
                    val dao = fromDatabase.getDao(BaseParameter::class.java) as ParameterDao
                    (toDatabase.getResolver(BaseParameter::class.java) as ParameterTable)
                            .insertAll(dao.getAll())
                    // Reached only after insertAll returns, so a failed insert skips this reset.
                    // The final loop in copyAll resets every DAO listed in daOs only if no copy failed.
                    dao.reset()
                }
            }

        },
        /**
         * This is second in order. If it throws, BASEPARAMETER has already moved and cleared its
         * rows, and the 39 constants after it are still attempted.
         */
        QUEUEDCOMMAND {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(QueuedCommand::class.java)) {
                    val dao = fromDatabase.getDao(QueuedCommand::class.java) as QueuedCommandDao
                    (toDatabase.getResolver(QueuedCommand::class.java) as QueuedCommandTable).insertAll(dao.getAll())
                    // Reached only after insertAll has returned, so queued commands that fail to
                    // insert stay in the legacy DAO.
                    dao.reset()
                }
            }

        },
        /**
         * Here the legacy object is cast to UserTable and the new resolver to UserDao, the reverse
         * of the Dao-legacy, Table-new naming most constants use. Both casts must match the
         * registered types or this copy throws.
         */
        USER {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(User::class.java)) {
                    val dao = fromDatabase.getDao(User::class.java) as UserTable
                    (toDatabase.getResolver(User::class.java) as UserDao).insertAll(dao.getAll())
                    // Clears only the legacy user rows; the new table keeps what insertAll wrote.
                    dao.reset()
                }
            }

        },
        /**
         * Saved items are read through SavedItemDao, an import alias for the SavedItemTable class
         * in app.storage.dao. They are written through the SavedItemTable imported from
         * app.storage.tables.
         */
        SAVEDITEM {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(SavedItem::class.java)) {
                    val dao = fromDatabase.getDao(SavedItem::class.java) as SavedItemDao
                    (toDatabase.getResolver(SavedItem::class.java) as SavedItemTable).insertAll(dao.getAll())
                    // If getAll returns an empty list, insertAll receives that empty list and this
                    // reset still runs afterwards.
                    dao.reset()
                }
            }

        },
        /**
         * Both the legacy RatingsDao and the new RatingsTable are looked up by CoreRatings.
         */
        CORERATINGS {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(CoreRatings::class.java)) {
                    val dao = fromDatabase.getDao(CoreRatings::class.java) as RatingsDao
                    (toDatabase.getResolver(CoreRatings::class.java) as RatingsTable)
                            .insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * UserRating is a separate constant from CoreRatings. Because copyAll wraps each constant
         * in its own try, a failure in one does not prevent the other from running.
         */
        USERRATING {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(UserRating::class.java)) {
                    val dao = fromDatabase.getDao(UserRating::class.java) as UserRatingDao
                    (toDatabase.getResolver(UserRating::class.java) as UserRatingTable)
                            .insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * Notifications are read through NotificationDao and inserted through the resolver
         * registered for CoreNotification, which must be a NotificationTable for the cast to
         * succeed.
         */
        CORENOTIFICATION {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(CoreNotification::class.java)) {
                    val dao = fromDatabase.getDao(CoreNotification::class.java) as NotificationDao
                    (toDatabase.getResolver(CoreNotification::class.java) as NotificationTable).insertAll(dao.getAll())
                    dao.reset()
                }

            }

        },
        /**
         * For the cast to succeed, the resolver registered for CoreNotificationType must be a
         * NotificationPreferenceTable and the legacy object a CoreNotificationTypeDao.
         */
        CORENOTIFICATIONTYPE {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(CoreNotificationType::class.java)) {
                    val dao = fromDatabase.getDao(CoreNotificationType::class.java) as CoreNotificationTypeDao
                    (toDatabase.getResolver(CoreNotificationType::class.java) as NotificationPreferenceTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * Delivery methods move from NotificationDeliveryMethodDao into the DeliveryMethodTable
         * resolver keyed by CoreNotificationDeliveryMethod.
         */
        CORENOTIFICATIONDELIVERYMETHOD {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(CoreNotificationDeliveryMethod::class.java)) {
                    val dao = fromDatabase.getDao(
                            CoreNotificationDeliveryMethod::class.java) as NotificationDeliveryMethodDao
                    (toDatabase.getResolver(CoreNotificationDeliveryMethod::class.java) as DeliveryMethodTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * The legacy DAO for CoreNotificationPreference must be a DeliverySelectionDao and the new
         * resolver a DeliverySelectionTable. A mismatch in either throws and counts as a failed
         * copy.
         */
        CORENOTIFICATIONPREFERENCE {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(CoreNotificationPreference::class.java)) {
                    val dao = fromDatabase.getDao(
                            CoreNotificationPreference::class.java) as DeliverySelectionDao
                    (toDatabase.getResolver(CoreNotificationPreference::class.java) as DeliverySelectionTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * UserLinkDao is an import alias for the UserLinkTable class in app.db.profile. The
         * UserLinkTable named on the new side comes from app.storage.profile.
         */
        USERLINK {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(UserLink::class.java)) {
                    val dao = fromDatabase.getDao(UserLink::class.java) as UserLinkDao
                    (toDatabase.getResolver(UserLink::class.java) as UserLinkTable)
                            .insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * UserSkill, SkillType and SkillLevel are three separate constants that run in that order,
         * each with its own insert and reset.
         */
        USERSKILL {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(UserSkill::class.java)) {
                    val dao = fromDatabase.getDao(UserSkill::class.java) as UserSkillDao
                    (toDatabase.getResolver(UserSkill::class.java) as UserSkillTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * Both SkillTypeDao and SkillTypeTable are looked up by SkillType.
         */
        SKILLTYPE {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(SkillType::class.java)) {
                    val dao = fromDatabase.getDao(SkillType::class.java) as SkillTypeDao
                    (toDatabase.getResolver(SkillType::class.java) as SkillTypeTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * If this constant throws, the UserSkill and SkillType rows copied just before it have
         * already been cleared from the legacy side.
         */
        SKILLLEVEL {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(SkillLevel::class.java)) {
                    val dao = fromDatabase.getDao(SkillLevel::class.java) as SkillLevelDao
                    (toDatabase.getResolver(SkillLevel::class.java) as SkillLevelTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * TrainingType is copied before UserTraining because the constants run in declaration
         * order.
         */
        TRAININGTYPE {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(TrainingType::class.java)) {
                    val dao = fromDatabase.getDao(TrainingType::class.java) as TrainingTypeDao
                    (toDatabase.getResolver(TrainingType::class.java) as TrainingTypeTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * UserTraining rows are read through UserTrainingDao and written through the
         * UserTrainingTable resolver.
         */
        USERTRAINING {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(UserTraining::class.java)) {
                    val dao = fromDatabase.getDao(UserTraining::class.java) as UserTrainingDao
                    (toDatabase.getResolver(UserTraining::class.java) as UserTrainingTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * UserCertificate runs before CertificateType in declaration order. UserCertificateDao is
         * an import alias for the UserCertificateTable class in app.db.profile.certificates.
         */
        USERCERTIFICATE {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(UserCertificate::class.java)) {
                    val dao = fromDatabase.getDao(UserCertificate::class.java) as UserCertificateDao
                    (toDatabase.getResolver(UserCertificate::class.java) as UserCertificateTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * CertificateTypeDao is likewise an alias, this time for the legacy CertificateTypeTable
         * class, while the new side uses the class from app.storage.profile.certificates.
         */
        CERTIFICATETYPE {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(CertificateType::class.java)) {
                    val dao = fromDatabase.getDao(CertificateType::class.java) as CertificateTypeDao
                    (toDatabase.getResolver(CertificateType::class.java) as CertificateTypeTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * VideoStatDao is an import alias for the VideoStatTable class in app.cache.stats. The new
         * side uses the VideoStatTable from app.video.stats.
         */
        VIDEOSTAT {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(VideoStat::class.java)) {
                    val dao = fromDatabase.getDao(VideoStat::class.java) as VideoStatDao
                    (toDatabase.getResolver(VideoStat::class.java) as VideoStatTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * Plan features are read through PlanFeatureDao and written through the PlanFeatureTable
         * resolver, both keyed by PlanFeature.
         */
        PLANFEATURE {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(PlanFeature::class.java)) {
                    val dao = fromDatabase.getDao(PlanFeature::class.java) as PlanFeatureDao
                    (toDatabase.getResolver(PlanFeature::class.java) as PlanFeatureTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * VideoSubtitleDao is an import alias for the VideoSubtitleTable class in
         * app.cache.subtitles, and the resolver is cast to the class from app.video.subtitles.
         */
        VIDEOSUBTITLE {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(VideoSubtitle::class.java)) {
                    val dao = fromDatabase.getDao(VideoSubtitle::class.java) as VideoSubtitleDao
                    (toDatabase.getResolver(VideoSubtitle::class.java) as VideoSubtitleTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * This is the 22nd constant. If it throws, 21 types have already been moved and cleared,
         * and the 19 types after it still run.
         */
        SYLLABUS {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(Syllabus::class.java)) {
                    val dao = fromDatabase.getDao(Syllabus::class.java) as SyllabusDao
                    (toDatabase.getResolver(Syllabus::class.java) as SyllabusTable)
                            .insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * SyllabusItem runs directly after Syllabus, while SyllabusItemProgress is far later, as
         * the 37th constant.
         */
        SYLLABUSITEM {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(SyllabusItem::class.java)) {
                    val dao = fromDatabase.getDao(SyllabusItem::class.java) as SyllabusItemDao
                    (toDatabase.getResolver(SyllabusItem::class.java) as SyllabusItemTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * NoteCardDeck is copied before NoteCard by declaration order.
         */
        NOTECARDDECK {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(NoteCardDeck::class.java)) {
                    val dao = fromDatabase.getDao(NoteCardDeck::class.java) as NoteCardDeckDao
                    (toDatabase.getResolver(NoteCardDeck::class.java) as NoteCardDeckTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * NoteCardDao is an import alias for the NoteCardTable class in app.data.local.dao. The
         * new side uses the NoteCardTable from app.data.notecard.
         */
        NOTECARD {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(NoteCard::class.java)) {
                    val dao = fromDatabase.getDao(NoteCard::class.java) as NoteCardDao
                    (toDatabase.getResolver(NoteCard::class.java) as NoteCardTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * LannoZaDao is an import alias for the LannoZaTable class in app.data.local.dao, and the
         * resolver must be the LannoZaTable from app.data.notecard.
         */
        LANNOZA {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(LannoZa::class.java)) {
                    val dao = fromDatabase.getDao(LannoZa::class.java) as LannoZaDao
                    (toDatabase.getResolver(LannoZa::class.java) as LannoZaTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * Content is read through ContentDao and written through ContentTable, both looked up by
         * the Content class.
         */
        CONTENT {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(Content::class.java)) {
                    val dao = fromDatabase.getDao(Content::class.java) as ContentDao
                    (toDatabase.getResolver(Content::class.java) as ContentTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * CourseAuthorDao is an import alias for the CourseAuthorTable class in
         * app.data.local.dao.
         */
        COURSEAUTHOR {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(CourseAuthor::class.java)) {
                    val dao = fromDatabase.getDao(CourseAuthor::class.java) as CourseAuthorDao
                    (toDatabase.getResolver(CourseAuthor::class.java) as CourseAuthorTable)
                            .insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * CategoryDao is an import alias for the CategoryTable class in app.storage.dao. The new
         * side is the CategoryTable from app.storage.tables.
         */
        CATEGORY {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(Category::class.java)) {
                    val dao = fromDatabase.getDao(Category::class.java) as CategoryDao
                    (toDatabase.getResolver(Category::class.java) as CategoryTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * This is the first of seven community constants, the 30th through the 36th.
         * CommunityGroupDao is an alias for the CommunityGroupTable class in app.community.storio.
         */
        COMMUNITYGROUP {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(CommunityGroup::class.java)) {
                    val dao = fromDatabase.getDao(CommunityGroup::class.java) as CommunityGroupDao
                    (toDatabase.getResolver(CommunityGroup::class.java) as CommunityGroupTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * CommunityGroupOptionsDao is an alias for the CommunityGroupOptionsTable class in
         * app.community.storio. The resolver must be the class from app.community.db.
         */
        COMMUNITYGROUPOPTIONS {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(CommunityGroupOptions::class.java)) {
                    val dao = fromDatabase.getDao(CommunityGroupOptions::class.java) as CommunityGroupOptionsDao
                    (toDatabase.getResolver(CommunityGroupOptions::class.java) as CommunityGroupOptionsTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * CommunityMemberDao is an alias for the CommunityMemberTable class in
         * app.community.storio.
         */
        COMMUNITYMEMBER {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(CommunityMember::class.java)) {
                    val dao = fromDatabase.getDao(CommunityMember::class.java) as CommunityMemberDao
                    (toDatabase.getResolver(CommunityMember::class.java) as CommunityMemberTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * Messages are read through CommunityMessageDao and inserted through the
         * CommunityMessageTable resolver keyed by CommunityMessage.
         */
        COMMUNITYMESSAGE {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(CommunityMessage::class.java)) {
                    val dao = fromDatabase.getDao(CommunityMessage::class.java) as CommunityMessageDao
                    (toDatabase.getResolver(CommunityMessage::class.java) as CommunityMessageTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * Subscriptions are read through CommunitySubscriptionDao and written through the
         * CommunitySubscriptionTable resolver.
         */
        COMMUNITYSUBSCRIPTION {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(CommunitySubscription::class.java)) {
                    val dao = fromDatabase.getDao(CommunitySubscription::class.java) as CommunitySubscriptionDao
                    (toDatabase.getResolver(CommunitySubscription::class.java) as CommunitySubscriptionTable)
                            .insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * Threads run before their options in declaration order, as the 35th and 36th constants.
         */
        COMMUNITYTHREAD {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(CommunityThread::class.java)) {
                    val dao = fromDatabase.getDao(CommunityThread::class.java) as CommunityThreadDao
                    (toDatabase.getResolver(CommunityThread::class.java) as CommunityThreadTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * CommunityThreadOptionsDao is an alias for the CommunityThreadOptionsTable class in
         * app.community.storio.
         */
        COMMUNITYTHREADOPTIONS {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(CommunityThreadOptions::class.java)) {
                    val dao = fromDatabase.getDao(CommunityThreadOptions::class.java) as CommunityThreadOptionsDao
                    (toDatabase.getResolver(CommunityThreadOptions::class.java) as CommunityThreadOptionsTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }

        },
        /**
         * This is the 37th constant. It runs after Syllabus and SyllabusItem, even if either of
         * them threw.
         */
        SYLLABUSITEMPROGRESS {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(SyllabusItemProgress::class.java)) {
                    val dao = fromDatabase.getDao(SyllabusItemProgress::class.java) as SyllabusItemProgressDao
                    (toDatabase.getResolver(SyllabusItemProgress::class.java) as SyllabusItemProgressTable).insertAll(dao.getAll())
                    dao.reset()
                }
            }
        },
        /**
         * This is the first of four lab constants, the 38th through the 41st. LabDao is an import
         * alias for the LabTable class in app.database.lab, and the resolver must be the LabTable
         * from app.lab.db.
         */
        LAB {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(Lab::class.java)) {
                    val dao = fromDatabase.getDao(Lab::class.java) as LabDao
                    (toDatabase.getResolver(Lab::class.java) as LabTable)
                            .insertAll(dao.getAll())
                    dao.reset()
                }
            }
        },
        /**
         * LabTaskDao is an alias for the LabTaskTable class in app.database.lab.
         */
        LABTASK {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(LabTask::class.java)) {
                    val dao = fromDatabase.getDao(LabTask::class.java) as LabTaskDao
                    (toDatabase.getResolver(LabTask::class.java) as LabTaskTable)
                            .insertAll(dao.getAll())
                    dao.reset()
                }
            }
        },
        /**
         * LabTaskTestDao is an alias for the LabTaskTestTable class in app.database.lab.
         */
        LABTASKTEST {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(LabTaskTest::class.java)) {
                    val dao = fromDatabase.getDao(LabTaskTest::class.java) as LabTaskTestDao
                    (toDatabase.getResolver(LabTaskTest::class.java) as LabTaskTestTable)
                            .insertAll(dao.getAll())
                    dao.reset()
                }
            }
        },
        /**
         * This is the last constant. Once it returns or throws, copyAll uses copyFailed to decide
         * whether the reset pass runs.
         */
        LABVIDEO {
            override fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper) {
                if (fromDatabase.hasDao(LabVideo::class.java)) {
                    val dao = fromDatabase.getDao(LabVideo::class.java) as LabVideoDao
                    (toDatabase.getResolver(LabVideo::class.java) as LabVideoTable)
                            .insertAll(dao.getAll())
                    // As in every constant, this reset runs only after insertAll has returned
                    // without throwing.
                    dao.reset()
                }
            }
        };

        /**
         * Each constant overrides this. It always receives non-null helpers because copyAll
         * returns earlier on null, and it signals failure to copyAll only by throwing.
         */
        abstract fun copy(fromDatabase: LegacyStorIOHelper, toDatabase: StorIOSQLiteOpenHelper)
    }
}
