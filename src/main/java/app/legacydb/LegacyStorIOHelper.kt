/*
 * Opens a SQLite database and hands every model's table object one shared StorIO instance that is
 * built over this helper. Construction first builds the StorIO instance and then a map from model
 * class to table, so each table receives a ready reference. The map also takes entries that the
 * subclass supplies through createAdditionalDaos. On first open, onCreate runs each table's own
 * creation. On a version change, onUpgrade runs each table's upgrade instead. Callers then look up
 * a table by the model class it stores.
 */
package app.legacydb

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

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

import app.storage.dao.Table
import app.storage.dao.ParameterDao
import app.storage.dao.QueuedCommandDao
import app.storage.dao.RatingsDao
import app.storage.dao.SavedItemTable
import app.storage.dao.UserRatingTable
import app.db.profile.UserTable
import app.db.profile.UserLinkTable
import app.storage.notification.NotificationDao
import app.storage.notification.NotificationDeliveryMethodDao
import app.storage.notification.DeliverySelectionDao
import app.storage.notification.CoreNotificationTypeDao
import app.db.plan.PlanFeatureDao
import app.db.profile.certificates.CertificateTypeTable
import app.db.profile.certificates.UserCertificateTable
import app.storage.skills.SkillLevelDao
import app.storage.skills.SkillTypeDao
import app.storage.skills.UserSkillDao
import app.db.trainings.TrainingTypeDao
import app.db.trainings.UserTrainingDao
import app.cache.stats.VideoStatTable
import app.cache.subtitles.VideoSubtitleTable

import com.pushtorefresh.storio3.sqlite.StorIOSQLite

@Deprecated(message = "Replaced with db2 Daos that use SqlCipher",
            level = DeprecationLevel.WARNING)
abstract class LegacyStorIOHelper(context: Context,
                                  dbName: String,
                                  version: Int,
                                  parameterConverter: ParameterConverter) :
        SQLiteOpenHelper(context, dbName, null, version) {

    /**
     * Keys are exact model classes. A later put for the same class replaces the earlier entry.
     */
    private val daos: HashMap<Class<*>, Table<*>>
    @JvmField protected val storIOSQLite: StorIOSQLite

    companion object {
        const val TAG = "StorIOSQLiteOpenHelper"
    }

    init {
        // This must run before createDaos, because every table constructor is passed this
        // instance. Swapping the two lines would give the tables an uninitialized reference.
        storIOSQLite = com.pushtorefresh.storio3.sqlite.impl.DefaultStorIOSQLite.builder().sqliteOpenHelper(this).build()
        daos = createDaos(parameterConverter)
    }

    /**
     * This is called from the base class init block, which runs before the subclass's own property
     * initializers. An override therefore sees those subclass fields still unset.
     */
    abstract fun createAdditionalDaos():HashMap<Class<*>, Table<*>>

    private fun createDaos(parameterConverter: ParameterConverter): HashMap<Class<*>, Table<*>> {

        val daos = HashMap<Class<*>, Table<*>>()

        daos.apply {
            put(BaseParameter::class.java, ParameterDao(parameterConverter, storIOSQLite))
            put(QueuedCommand::class.java, QueuedCommandDao(storIOSQLite))
            put(User::class.java, UserTable(storIOSQLite))
            put(SavedItem::class.java, SavedItemTable(storIOSQLite))
            put(CoreRatings::class.java, RatingsDao(storIOSQLite))
            put(UserRating::class.java, UserRatingTable(storIOSQLite))
            put(CoreNotification::class.java, NotificationDao(storIOSQLite))
            put(CoreNotificationType::class.java,
                CoreNotificationTypeDao(storIOSQLite))
            put(CoreNotificationDeliveryMethod::class.java,
                NotificationDeliveryMethodDao(storIOSQLite))
            put(CoreNotificationPreference::class.java,
                DeliverySelectionDao(storIOSQLite))
            put(UserLink::class.java, UserLinkTable(storIOSQLite))
            put(UserSkill::class.java, UserSkillDao(storIOSQLite))
            put(SkillType::class.java, SkillTypeDao(storIOSQLite))
            put(SkillLevel::class.java, SkillLevelDao(storIOSQLite))
            put(TrainingType::class.java, TrainingTypeDao(storIOSQLite))
            put(UserTraining::class.java, UserTrainingDao(storIOSQLite))
            put(UserCertificate::class.java, UserCertificateTable(storIOSQLite))
            put(CertificateType::class.java, CertificateTypeTable(storIOSQLite))
            put(VideoStat::class.java, VideoStatTable(storIOSQLite))
            put(PlanFeature::class.java, PlanFeatureDao(storIOSQLite))
            put(VideoSubtitle::class.java, VideoSubtitleTable(storIOSQLite))
        }
        // This is added after the built-in entries, so a subclass entry under the same model class
        // replaces the built-in table.
        daos.putAll(createAdditionalDaos())

        return daos
    }

    /**
     * The cast is unchecked, and lookup matches only the exact class. A subclass of a registered
     * model gets null unless it has its own entry.
     */
    open fun <M> getDao(modelClass: Class<M>): Table<M>? {
        return daos[modelClass] as Table<M>?
    }

    /**
     * This returns the map's live values view, not a copy.
     */
    open fun getDaos() = daos.values

    open fun <M> hasDao(modelClass: Class<M>) = daos.containsKey(modelClass)

    override fun onConfigure(db: SQLiteDatabase?) {
        super.onConfigure(db)
        // Write-ahead logging is turned on only when a database is passed in.
        db?.enableWriteAheadLogging()
    }

    override fun onCreate(db: SQLiteDatabase) {
        createTables(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.i(TAG, "onUpgrade Called: $oldVersion -> $newVersion")
        upgradeTables(db, oldVersion, newVersion)
    }

    /**
     * Tables are tracked by name, so a table created on an earlier pass is not created again.
     * Failures are logged and swallowed. If a table still fails after the last pass, creation ends
     * without it and no error reaches the caller.
     */
    fun createTables(db: SQLiteDatabase) {
        val createdTableNames = ArrayList<String>()
        var attempts = 0
        // up to three passes; tables that failed on an earlier pass are tried again
        while (true) {
            // For example, if one table fails on pass one and works on pass two, the loop ends
            // there. If it fails every time, the loop stops after three passes.
            if(attempts == 3) break
            attempts++
            for (table in daos.values) {
                try {
                    if (!createdTableNames.contains(table.tableName)) {
                        table.apply {
                            onCreate(db)
                            createdTableNames.add(tableName)
                        }
                    }
                } catch (e : Throwable) {
                    Log.e(TAG, "failed creating table " + table.tableName, e)
                }
            }
            // The loop stops early once as many names have been recorded as there are map entries.
            if (createdTableNames.size == daos.size) {
                break
            }
        }
    }

    /**
     * Unlike createTables, this makes a single pass and catches only Exception. A table whose
     * upgrade throws is dropped and rebuilt empty, so its rows are lost. If that rebuild throws in
     * turn, the error leaves onUpgrade.
     */
    fun upgradeTables(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val createdTableNames = ArrayList<String>()
        for (table in daos.values) {
            if (!createdTableNames.contains(table.tableName)) {
                try {
                    table.apply {
                        onUpgrade(db, oldVersion, newVersion)
                        createdTableNames.add(tableName)
                    }
                } catch (e: Exception) {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e)
                    // The table name is inserted directly into the SQL text, and IF EXISTS keeps
                    // the drop from failing when the table is absent.
                    db.execSQL("DROP TABLE IF EXISTS ${table.tableName}")
                    //recreate single table if it fails.
                    table.onCreate(db)
                }
            }
        }
    }

    /**
     * This returns the same instance that subclasses reach through the storIOSQLite field.
     */
    fun getStorIOSQLite(): StorIOSQLite {
        return storIOSQLite
    }
}
