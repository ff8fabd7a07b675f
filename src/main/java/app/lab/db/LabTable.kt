/*
 * Maps Lab objects to and from rows of the Labs table through the StorIO base table, which
 * receives one put, one get and one delete resolver when it is constructed. Writes go through
 * LabPutResolver, which flattens the lab and its nested LabServiceInfo into one row of column
 * values. Reads go through LabGetResolver, which rebuilds both objects from the same columns.
 * Updates, deletes and findLabById locate rows by the id column. The column names in the companion
 * object are shared by the schema, the resolvers, the lookup and the upgrade step.
 */
package app.lab.db

import android.content.ContentValues
import app.storage.storio.Schema
import app.storage.tables.BaseDeleteResolver
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import com.branera.branera.model.ca.Lab
import com.branera.branera.model.ca.LabServiceInfo
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getString
import app.storage.tables.getInt
import app.storage.tables.getBoolean

/**
 * The resolver instances handed to BaseTable decide how puts, gets and deletes on this table are
 * translated. Changing a column means changing the schema, both mappers and, for existing
 * installs, the upgrade path.
 */
class LabTable(storIO: StorIOSQLite) : BaseTable<Lab>(
    storIO,
    Lab::class.java,
    LabPutResolver(),
    LabGetResolver(),
    LabDeleteResolver()
){
    override val tableName: String = TABLE_NAME

    /**
     * The resolvers address columns by name, so column order here sets only the table layout. The
     * nested service-info fields are stored as the last five plain columns of this same table
     * rather than in a table of their own.
     */
    override fun createTableQuery(version: Int) = Schema.newTable()
            .tableName(TABLE_NAME)
            .integerPrimaryKey(ID_COL)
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
            .booleanColumn(PUBLISHED_COL, true)
            .textColumn(UID_COL)
            .textColumn(TIME_LIMIT_COL)
            .textColumn(AVERAGE_COMPLETION_TIME_COL)
            .textColumn(DIAGRAM_IMAGE_COL)
            .textColumn(LAB_ID_COL)
            .textColumn(LAB_TYPE_COL)
            .textColumn(LAB_GUIDE_COL)
            .intColumn(DIFFICULTY_COL)
            .booleanColumn(DISABLED_COL, true)
            .textColumn(INSTRUCTIONS_COL)
            .booleanColumn(GRADABLE_COL)
            .textColumn(AVERAGE_START_SECONDS_COL)
            .textColumn(CLIENT_TYPE_COL)
            .booleanColumn(INSTANT_LAB_COL)
            .intColumn(MAX_RUN_MINUTES_COL)
            .booleanColumn(POOLED_COL)
            .build()

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Databases older than version 56 get the table recreated from scratch
        if(oldVersion < 56) {
            // The drop runs before the create so the new statement does not meet the old table,
            // and every stored lab is discarded. With oldVersion 55 and newVersion 60 the table is
            // rebuilt from the schema for 60. With oldVersion 56 or higher nothing happens, so a
            // later schema change needs its own branch.
            db.execSQL(DROP_TABLE)
            db.execSQL(this.createTableQuery(newVersion))
        }
    }

    fun findLabById(id: String?): Lab? {
        // A null, empty or whitespace-only id such as "  " returns null without querying the
        // database.
        if(id.isNullOrBlank()) return null

        // Select the row with this id, at most one
        val dbQuery = Query.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(id)
                .limit(1)
                .build()

        // firstOrNull yields null when no row matches, and the limit keeps the result to at most
        // one row.
        return query(dbQuery).firstOrNull()
    }

    class LabPutResolver : BasePutResolver<Lab>() {
        /**
         * Null published, disabled and gradable flags are written as false, so a later read cannot
         * tell false from unset. Dates are stored as their toString text and read back through
         * parseDateTime, so the two must agree on format. The lab's title goes into the column
         * named name.
         */
        override fun mapToContentValues(lab: Lab): ContentValues {
            val vals = ContentValues()
            vals.put(ID_COL, lab.id)
            putIfNotNull(vals, REMOTE_ID_COL, lab.remoteId)
            putIfNotNull(vals, IMAGE_FILE_NAME_COL, lab.imageFileName)
            putIfNotNull(vals, IMAGE_CONTENT_TYPE_COL, lab.imageContentType)
            putInteger(vals, IMAGE_FILE_SIZE_COL, lab.imageFileSize)
            putIfNotNull(vals, IMAGE_UPDATED_AT_COL, lab.imageUpdatedAt?.toString())
            putInteger(vals, COST_COL, lab.cost)
            putIfNotNull(vals, BADGE_IMAGE_COL, lab.badgeImage)
            putIfNotNull(vals, BANNER_IMAGE_COL, lab.bannerImage)
            putIfNotNull(vals, CREATED_AT_COL, lab.createdAt?.toString())
            putIfNotNull(vals, UPDATED_AT_COL, lab.updatedAt?.toString())
            putIfNotNull(vals, NAME_COL, lab.title)
            putIfNotNull(vals, DESCRIPTION_COL, lab.description)
            vals.put(PUBLISHED_COL, lab.published ?: false)
            putIfNotNull(vals, UID_COL, lab.uid)
            putIfNotNull(vals, TIME_LIMIT_COL, lab.timeLimit)
            putIfNotNull(vals, AVERAGE_COMPLETION_TIME_COL, lab.averageCompletionTime)
            putIfNotNull(vals, DIAGRAM_IMAGE_COL, lab.diagramImage)
            putIfNotNull(vals, LAB_ID_COL, lab.labId)
            putIfNotNull(vals, LAB_TYPE_COL, lab.labType)
            putIfNotNull(vals, LAB_GUIDE_COL, lab.labGuide)
            putInteger(vals, DIFFICULTY_COL, lab.difficulty)
            vals.put(DISABLED_COL, lab.disabled ?: false)
            putIfNotNull(vals, INSTRUCTIONS_COL, lab.instructions)
            vals.put(GRADABLE_COL, lab.gradable ?: false)
            // When labServiceInfo is null, the text and minutes helpers are called with null, and
            // instantLab and pooled are written as false.
            putIfNotNull(vals, AVERAGE_START_SECONDS_COL, lab.labServiceInfo?.avgStartTime)
            putIfNotNull(vals, CLIENT_TYPE_COL, lab.labServiceInfo?.clientType)
            putBoolean(vals, INSTANT_LAB_COL, lab.labServiceInfo?.instantLab ?: false)
            putInteger(vals, MAX_RUN_MINUTES_COL, lab.labServiceInfo?.maxRunTimeMinutes)
            putBoolean(vals, POOLED_COL, lab.labServiceInfo?.poooled ?: false)
            return vals
        }

        /**
         * Only the table is named; the inserted values, including the explicit id, come from
         * mapToContentValues.
         */
        override fun mapToInsertQuery(obj: Lab) = InsertQuery.builder().table(TABLE_NAME).build()

        // Update the row with this lab's id
        override fun mapToUpdateQuery(obj: Lab) = UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(obj.id)
                .build()
    }

    class LabGetResolver : BaseGetResolver<Lab>() {
        /**
         * A LabServiceInfo is built for every row, even one written when the lab had none. A round
         * trip therefore turns a null labServiceInfo into an object made from the stored column
         * values. Its arguments are positional, so their order must match the constructor's
         * parameter order.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor) = Lab(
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

    class LabDeleteResolver : BaseDeleteResolver<Lab>() {
        // Delete the row with this lab's id
        override fun mapToDeleteQuery(obj: Lab) = DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(obj.id)
                .build()
    }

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
         * IF EXISTS keeps the drop from failing on a database where the table was never created.
         */
        const val DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
