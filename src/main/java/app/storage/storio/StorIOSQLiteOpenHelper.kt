/*
 * Opens an SQLCipher-encrypted SQLite database through a StorIO wrapper and maps each model class
 * to the table handler that creates, upgrades and queries its table. initStorIOSQLite must run
 * first and keeps a strict order. It builds the StorIO wrapper, then registers the handlers, which
 * all receive that wrapper, and only then opens the writable database. Opening the database
 * triggers onCreate or onUpgrade, which loop over the handler map, so they would find it empty if
 * registration came later. Subclasses add their own handlers through createDaos.
 */
package app.storage.storio

import android.content.Context
import android.util.Log
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.impl.DefaultStorIOSQLite
import app.storage.crypto.EncryptionKeyProvider
import app.util.ErrorReporter
import app.storage.tables.ParameterTable
import app.storage.tables.QueuedCommandTable
import app.storage.tables.RatingsTable
import app.storage.tables.SavedItemTable
import app.storage.tables.SqliteTable
import app.storage.tables.TableRegistry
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
import com.branera.core.model.QueuedCommand
import com.branera.core.model.SavedItem
import com.branera.core.model.notification.CoreNotification
import com.branera.core.model.notification.CoreNotificationDeliveryMethod
import com.branera.core.model.notification.CoreNotificationPreference
import com.branera.core.model.notification.CoreNotificationType
import com.branera.core.model.param.BaseParameter
import com.branera.core.model.param.ParameterConverter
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
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteOpenHelper

abstract class StorIOSQLiteOpenHelper(context: Context, dbName: String, version: Int) : SQLiteOpenHelper(context, dbName, null, version), TableRegistry {
    /**
     * Keyed by exact model class, so a lookup with a subclass or interface of a registered model
     * finds nothing. getTables returns a live view of the values, not a copy.
     */
    private val daos = HashMap<Class<*>, SqliteTable<*>>()
    /**
     * Reading this before initStorIOSQLite throws UninitializedPropertyAccessException, through
     * both getStorIOSQLite and storIOSQLiteOrThrow.
     */
    private lateinit var storIOSQLite: StorIOSQLite

    init {
        // Loads the SQLCipher native libraries at construction, before any database can be opened.
        SQLiteDatabase.loadLibs(context)
    }

    override fun getTables(): Collection<SqliteTable<*>> = daos.values

    /**
     * An unregistered class gives null from the map, and casting that to the non-null return type
     * throws. The cast is unchecked, so a handler registered under the wrong class is not caught
     * here.
     */
    override fun <M> getResolver(modelClass: Class<M>): SqliteTable<M> = daos[modelClass] as SqliteTable<M>

    fun createTables(db: SQLiteDatabase) {
        val created = ArrayList<String>()
        // Up to three passes; stops once every table has been created.
        for (i in 0..2) {
            // A table whose createTable throws is only logged, so it can be retried on a later
            // pass after the other tables in the pass have run. Any table still failing after the
            // third pass stays uncreated without an exception reaching the caller.
            daos.values.forEach { sqliteTable ->
                try {
                    if (!created.contains(sqliteTable.tableName)) {
                        sqliteTable.createTable(db)
                        created.add(sqliteTable.tableName)
                    }
                } catch (t: Throwable) {
                    Log.e(TAG, "failed creating table ${sqliteTable.tableName}", t)
                }
            }
            // Counts names against handlers, so two handlers sharing a tableName keep this false
            // and all three passes run.
            if (created.size == daos.size) {
                break
            }
        }
    }

    fun upgradeTables(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val upgraded = ArrayList<String>()
        // Runs a single pass. A failing upgrade is reported, and that table is dropped and rebuilt
        // empty, losing its rows. If the rebuilding createTable throws, that exception is not
        // caught and ends the upgrade.
        daos.values.forEach { sqliteTable ->
            if (!upgraded.contains(sqliteTable.tableName)) {
                try {
                    sqliteTable.onUpgrade(db, oldVersion, newVersion)
                    upgraded.add(sqliteTable.tableName)
                } catch (e: Exception) {
                    ErrorReporter.getInstance().report(e)
                    //table was not upgraded properly. We delete and re-create the table.
                    db.execSQL("DROP TABLE IF EXISTS ${sqliteTable.tableName}")
                    sqliteTable.createTable(db)
                }
            }
        }
    }

    fun getStorIOSQLite(): StorIOSQLite = storIOSQLite

    val storIOSQLiteOrThrow: StorIOSQLite get() = storIOSQLite

    /**
     * Fetches the key first, but it is used only when the database is opened at the end.
     */
    fun initStorIOSQLite(context: Context, parameterConverter: ParameterConverter) {
        val key = EncryptionKeyProvider.getKey(context)
        storIOSQLite = DefaultStorIOSQLite
                .builder()
                .sqliteOpenHelper(this)
                .build()
        registerDaos(parameterConverter)
        // The returned database is discarded. This call is made for its side effects: onConfigure,
        // then onCreate or onUpgrade depending on the version stored in the file.
        getWritableDatabase(key)
    }

    fun registerDaos(converter: ParameterConverter) {
        daos.put(BaseParameter::class.java, ParameterTable(converter, storIOSQLite))
        daos.put(QueuedCommand::class.java, QueuedCommandTable(storIOSQLite))
        daos.put(User::class.java, UserDao(storIOSQLite))
        daos.put(SavedItem::class.java, SavedItemTable(storIOSQLite))
        daos.put(CoreRatings::class.java, RatingsTable(storIOSQLite))
        daos.put(UserRating::class.java, UserRatingTable(storIOSQLite))
        daos.put(CoreNotification::class.java, NotificationTable(storIOSQLite))
        daos.put(CoreNotificationType::class.java, NotificationPreferenceTable(storIOSQLite))
        daos.put(CoreNotificationDeliveryMethod::class.java, DeliveryMethodTable(storIOSQLite))
        daos.put(CoreNotificationPreference::class.java, DeliverySelectionTable(storIOSQLite))
        daos.put(UserLink::class.java, UserLinkTable(storIOSQLite))
        daos.put(UserSkill::class.java, UserSkillTable(storIOSQLite))
        daos.put(SkillType::class.java, SkillTypeTable(storIOSQLite))
        daos.put(SkillLevel::class.java, SkillLevelTable(storIOSQLite))
        daos.put(TrainingType::class.java, TrainingTypeTable(storIOSQLite))
        daos.put(UserTraining::class.java, UserTrainingTable(storIOSQLite))
        daos.put(UserCertificate::class.java, UserCertificateTable(storIOSQLite))
        daos.put(CertificateType::class.java, CertificateTypeTable(storIOSQLite))
        daos.put(VideoStat::class.java, VideoStatTable(storIOSQLite))
        daos.put(PlanFeature::class.java, PlanFeatureTable(storIOSQLite))
        daos.put(VideoSubtitle::class.java, VideoSubtitleTable(storIOSQLite))

        // putAll replaces entries with equal keys, so a subclass can override any built-in handler
        // by mapping the same model class.
        daos.putAll(createDaos())
    }

    abstract fun createDaos(): HashMap<Class<*>, SqliteTable<*>>

    override fun onConfigure(db: SQLiteDatabase?) {
        super.onConfigure(db)
        // Turns on write-ahead logging for every connection. The safe call skips it when db is
        // null.
        db?.enableWriteAheadLogging()
    }

    override fun onCreate(db: SQLiteDatabase) {
        createTables(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.i(TAG, "onUpgrade Called: $oldVersion -> $newVersion")
        upgradeTables(db, oldVersion, newVersion)
    }

    companion object {
        const val TAG: String = "StorIOSQLiteOpenHelper"
    }
}
