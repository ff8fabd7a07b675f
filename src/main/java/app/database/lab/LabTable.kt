/*
 * Maps Lab objects to and from the "Labs" SQLite table through StorIO. The class hands three
 * nested resolvers to BaseDao. The put resolver flattens a Lab, including its nested
 * LabServiceInfo, into ContentValues and builds the insert and update queries. The get resolver
 * rebuilds a Lab from one cursor row, and the delete resolver targets a row by id. The resolvers,
 * the schema builder and the upgrade step all name columns through the companion constants, so a
 * column name changed there changes every query and the schema at once.
 */
package app.database.lab

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.dao.LegacyDeleteResolver
import com.branera.branera.model.ca.Lab
import com.branera.branera.model.ca.LabServiceInfo
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getString
import app.storage.tables.getInt
import app.storage.tables.getBoolean

@Deprecated(
    "Replaced with db2 Daos that use SqlCipher",
    level = DeprecationLevel.WARNING
)
/**
 * The three resolvers are created once, at construction. None of them keeps a reference to this
 * instance; they reach the table only through the companion constants.
 */
class LabTable(storIO: StorIOSQLite) : BaseDao<Lab>(storIO, Lab::class.java, LabPutResolver(), LabGetResolver(), LabDeleteResolver()) {
    override val tableName: String
        get() = TABLE_NAME

    // Databases older than version 56 get the table dropped and recreated.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        when {
            // This is the only branch, so an upgrade starting at version 56 or later leaves the
            // table and its rows untouched. An upgrade from 55 to 60, for example, empties the
            // table.
            oldVersion < 56 -> {
                // The drop has to run before the create, so that the CREATE statement does not
                // meet a table that still exists.
                db.execSQL(DROP_TABLE)
                db.execSQL(createTableQuery(newVersion))
            }
        }
    }

    /**
     * The version argument is not read, so every schema version gets this same column list in this
     * order.
     */
    override fun createTableQuery(version: Int): String =
        Schema.table()
            .tableName(TABLE_NAME)
            .primaryKey(ID_COL)
            .textColumn(REMOTE_ID_COL)
            .textColumn(IMAGE_FILE_NAME_COL)
            .textColumn(IMAGE_CONTENT_TYPE_COL)
            .textColumn(IMAGE_FILE_SIZE_COL)
            .textColumn(IMAGE_UPDATED_AT_COL)
            .intColumn(COST_COL)
            .textColumn(BADGE_IMAGE_COL)
            .textColumn(BANNER_IMAGE_COL)
            .textColumn(CREATED_AT_COL)
            .textColumn(UPDATED_AT_COL)
            .textColumn(NAME_COL)
            .textColumn(DESCRIPTION_COL)
            .defaultValue(PUBLISHED_COL, true)
            .textColumn(UID_COL)
            .textColumn(TIME_LIMIT_COL)
            .textColumn(AVERAGE_COMPLETION_TIME_COL)
            .textColumn(DIAGRAM_IMAGE_COL)
            .textColumn(LAB_ID_COL)
            .textColumn(LAB_TYPE_COL)
            .textColumn(LAB_GUIDE_COL)
            .intColumn(DIFFICULTY_COL)
            .defaultValue(DISABLED_COL, true)
            .textColumn(INSTRUCTIONS_COL)
            .booleanColumn(GRADABLE_COL)
            .textColumn(AVERAGE_START_SECONDS_COL)
            .textColumn(CLIENT_TYPE_COL)
            .booleanColumn(INSTANT_LAB_COL)
            .intColumn(MAX_RUN_MINUTES_COL)
            .booleanColumn(POOLED_COL)
            .build()

    @Deprecated(
        "Replaced with db2 Daos that use SqlCipher",
        level = DeprecationLevel.WARNING
    )
    class LabPutResolver : ContentValuesPutResolver<Lab>() {
        // The query names only the table. The row's values come from mapToContentValues, which
        // includes ID_COL, so an inserted row keeps the Lab's own id.
        override fun mapToInsertQuery(obj: Lab): InsertQuery =
            InsertQuery.builder().table(TABLE_NAME).build()

        // The id is bound as a where argument, so it is passed as a parameter and not spliced into
        // the SQL text.
        override fun mapToUpdateQuery(obj: Lab): UpdateQuery =
            UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(obj.id)
                .build()

        // Builds one ContentValues per Lab, keyed by the same constants that LabGetResolver reads
        // back. The nullable flags published, disabled and gradable are written as false when
        // null. A Lab saved with published = null is therefore stored as false and cannot come
        // back as null.
        override fun mapToContentValues(obj: Lab): ContentValues {
            val entry = ContentValues()
            entry.put(ID_COL, obj.id)
            putString(entry, REMOTE_ID_COL, obj.remoteId)
            putString(entry, IMAGE_FILE_NAME_COL, obj.imageFileName)
            putString(entry, IMAGE_CONTENT_TYPE_COL, obj.imageContentType)
            putInteger(entry, IMAGE_FILE_SIZE_COL, obj.imageFileSize)
            // Timestamps are stored as their toString() text and parsed again by parseDateTime on
            // read, so that text has to stay in a form parseDateTime accepts.
            putString(entry, IMAGE_UPDATED_AT_COL, obj.imageUpdatedAt?.toString())
            putInteger(entry, COST_COL, obj.cost)
            putString(entry, BADGE_IMAGE_COL, obj.badgeImage)
            putString(entry, BANNER_IMAGE_COL, obj.bannerImage)
            putString(entry, CREATED_AT_COL, obj.createdAt?.toString())
            putString(entry, UPDATED_AT_COL, obj.updatedAt?.toString())
            // The model's title is stored in the column named "name", and LabGetResolver reads
            // that column back into title.
            putString(entry, NAME_COL, obj.title)
            putString(entry, DESCRIPTION_COL, obj.description)
            entry.put(PUBLISHED_COL, obj.published ?: false)
            putString(entry, UID_COL, obj.uid)
            putString(entry, TIME_LIMIT_COL, obj.timeLimit)
            putString(entry, AVERAGE_COMPLETION_TIME_COL, obj.averageCompletionTime)
            putString(entry, DIAGRAM_IMAGE_COL, obj.diagramImage)
            putString(entry, LAB_ID_COL, obj.labId)
            putString(entry, LAB_TYPE_COL, obj.labType)
            putString(entry, LAB_GUIDE_COL, obj.labGuide)
            putInteger(entry, DIFFICULTY_COL, obj.difficulty)
            entry.put(DISABLED_COL, obj.disabled ?: false)
            putString(entry, INSTRUCTIONS_COL, obj.instructions)
            entry.put(GRADABLE_COL, obj.gradable ?: false)
            // The five LabServiceInfo fields are flattened into columns of the same row. When
            // labServiceInfo is null, the three text and int fields receive null inputs, and
            // instantLab and pooled receive false.
            putString(entry, AVERAGE_START_SECONDS_COL, obj.labServiceInfo?.avgStartTime)
            putString(entry, CLIENT_TYPE_COL, obj.labServiceInfo?.clientType)
            putBoolean(entry, INSTANT_LAB_COL, obj.labServiceInfo?.instantLab ?: false)
            putInteger(entry, MAX_RUN_MINUTES_COL, obj.labServiceInfo?.maxRunTimeMinutes)
            putBoolean(entry, POOLED_COL, obj.labServiceInfo?.poooled ?: false)
            return entry
        }
    }

    @Deprecated(
        "Replaced with db2 Daos that use SqlCipher",
        level = DeprecationLevel.WARNING
    )
    class LabGetResolver : DateTimeGetResolver<Lab>() {
        /**
         * Each value is read by column name, so the column order in the schema does not matter
         * here. LabServiceInfo is always constructed, even when all five of its columns are empty.
         * A Lab saved with a null labServiceInfo therefore reads back with a non-null one.
         */
        override fun mapFromCursor(db: StorIOSQLite, cursor: Cursor): Lab =
            Lab(
                id = getString(cursor, ID_COL),
                remoteId = getString(cursor, REMOTE_ID_COL),
                imageFileName = getString(cursor, IMAGE_FILE_NAME_COL),
                imageContentType = getString(cursor, IMAGE_CONTENT_TYPE_COL),
                imageFileSize = getInt(cursor, IMAGE_FILE_SIZE_COL),
                imageUpdatedAt = parseDateTime(getString(cursor, IMAGE_UPDATED_AT_COL)),
                cost = getInt(cursor, COST_COL),
                badgeImage = getString(cursor, BADGE_IMAGE_COL),
                bannerImage = getString(cursor, BANNER_IMAGE_COL),
                createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                title = getString(cursor, NAME_COL),
                description = getString(cursor, DESCRIPTION_COL),
                published = getBoolean(cursor, PUBLISHED_COL),
                uid = getString(cursor, UID_COL),
                timeLimit = getString(cursor, TIME_LIMIT_COL),
                averageCompletionTime = getString(cursor, AVERAGE_COMPLETION_TIME_COL),
                diagramImage = getString(cursor, DIAGRAM_IMAGE_COL),
                labId = getString(cursor, LAB_ID_COL),
                labType = getString(cursor, LAB_TYPE_COL),
                labGuide = getString(cursor, LAB_GUIDE_COL),
                difficulty = getInt(cursor, DIFFICULTY_COL),
                disabled = getBoolean(cursor, DISABLED_COL),
                instructions = getString(cursor, INSTRUCTIONS_COL),
                gradable = getBoolean(cursor, GRADABLE_COL),
                labServiceInfo = LabServiceInfo(
                    getString(cursor, AVERAGE_START_SECONDS_COL),
                    getString(cursor, CLIENT_TYPE_COL),
                    getBoolean(cursor, INSTANT_LAB_COL),
                    getInt(cursor, MAX_RUN_MINUTES_COL),
                    getBoolean(cursor, POOLED_COL)
                )
            )
    }

    @Deprecated(
        "Replaced with db2 Daos that use SqlCipher",
        level = DeprecationLevel.WARNING
    )
    class LabDeleteResolver : LegacyDeleteResolver<Lab>() {
        /**
         * Deletes the single row whose id matches the Lab's id, which is bound as a parameter.
         */
        override fun mapToDeleteQuery(obj: Lab): DeleteQuery =
            DeleteQuery.builder().table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(obj.id)
                .build()
    }

    /**
     * The schema, the three resolvers and DROP_TABLE all share these names. If a value changes
     * without an upgrade that rebuilds the table, the queries will name a column the existing
     * table lacks.
     */
    companion object {
        const val TABLE_NAME = "Labs"
        const val ID_COL = "id"
        const val REMOTE_ID_COL = "remoteId"
        const val IMAGE_FILE_NAME_COL = "imageFileName"
        const val IMAGE_CONTENT_TYPE_COL = "imageContentType"
        const val IMAGE_FILE_SIZE_COL = "imageFileSize"
        const val IMAGE_UPDATED_AT_COL = "imageUpdatedAt"
        const val COST_COL = "cost"
        const val BADGE_IMAGE_COL = "badgeImage"
        const val BANNER_IMAGE_COL = "bannerImage"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val NAME_COL = "name"
        const val DESCRIPTION_COL = "description"
        const val PUBLISHED_COL = "published"
        const val UID_COL = "uid"
        const val TIME_LIMIT_COL = "timeLimit"
        const val AVERAGE_COMPLETION_TIME_COL = "averageCompletionTime"
        const val DIAGRAM_IMAGE_COL = "diagramImage"
        const val LAB_ID_COL = "labId"
        const val LAB_TYPE_COL = "labType"
        const val LAB_GUIDE_COL = "labGuide"
        const val DIFFICULTY_COL = "difficulty"
        const val DISABLED_COL = "disabled"
        const val INSTRUCTIONS_COL = "instructions"
        const val GRADABLE_COL = "gradable"
        const val AVERAGE_START_SECONDS_COL = "averageStartSeconds"
        const val CLIENT_TYPE_COL = "clientType"
        const val INSTANT_LAB_COL = "instantLab"
        const val MAX_RUN_MINUTES_COL = "maxRunMinutes"
        const val POOLED_COL = "pooled"
        /**
         * IF EXISTS lets the upgrade run on a database that never had this table without the
         * statement failing.
         */
        const val DROP_TABLE = "DROP TABLE IF EXISTS ${TABLE_NAME}"
    }
}
