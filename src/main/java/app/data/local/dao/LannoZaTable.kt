/*
 * Maps LannoZa objects to and from rows of the lannoza SQLite table through three StorIO resolvers
 * handed to BaseDao, and rebuilds that table when upgrading from any version below 54. Writes go
 * through the put resolver, which turns an object into ContentValues and into insert or update
 * queries keyed by id. Reads go through the get resolver, which rebuilds an object column by
 * column and parses the stored date string with Joda. Deletes target the row by id. The
 * companion's column constants are shared by the schema builder, the upgrade SQL and all three
 * resolvers, so a column name changes in one place.
 */
package app.data.local.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.text.TextUtils
import android.util.Log
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.tables.getString
import app.storage.tables.getInt
import com.branera.branera.model.LannoZa

@Suppress("CanBeVal", "ClassName")
@Deprecated("Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
class LannoZaTable(storIo: com.pushtorefresh.storio3.sqlite.StorIOSQLite) : BaseDao<LannoZa>(storIo, LannoZa::class.java, LannoZaPutResolver(), LannoZaGetResolver(), LannoZaDeleteResolver()) {

    companion object {
        public const val TABLE_NAME = "lannoza"
        public const val TABLE_NAME2 = "lannoza2"
        public const val ID_COL = "id"
        public const val TITLE_COL = "title"
        public const val BODY_COL = "body"
        public const val DOWNLOAD_URL_COL = "downloadUrl"
        public const val COURSE_ID_COL = "associatedId"
        public const val DATE_COL = "date"
        public const val ORDER_COL = "lannozaOrder"

        /**
         * The SELECT reads a column called courseId from the old table and writes it into
         * associatedId as 'LA_COURSE_' joined with the old value, so 12 becomes 'LA_COURSE_12'. In
         * SQLite, || with NULL yields NULL, so a missing course id stays NULL.
         */
        public const val UPGRADE_MOVE_38_TO_39_TABLE = "INSERT INTO $TABLE_NAME2 " +
                "(id, title, body, downloadUrl, associatedId, date, lannozaOrder) " +
                "SELECT id,title,body,downloadUrl,('LA_COURSE_' || courseId) AS courseId,date,lannozaOrder " +
                "FROM $TABLE_NAME"

        public const val SQL_UPGRADE_DROP_TABLE_38 = "DROP TABLE $TABLE_NAME"
        public const val SQL_UPGRADE_RENAME_39 = "ALTER TABLE $TABLE_NAME2 RENAME TO $TABLE_NAME"
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only old versions below 54 are migrated, whatever newVersion is; a database already at
        // 54 or later is left as it is.
        if(oldVersion < 54){
            // Copy rows into a new table with prefixed course ids; on failure the table is recreated empty
            try {
                // The temporary table gets the same layout that createTableQuery builds, so after
                // the rename the schema matches a fresh install.
                db.execSQL(Schema.table().tableName(TABLE_NAME2)
                        .intPrimaryKey(ID_COL)
                        .textColumn(TITLE_COL)
                        .textColumn(BODY_COL)
                        .textColumn(DOWNLOAD_URL_COL)
                        .textColumn(COURSE_ID_COL)
                        .textColumn(DATE_COL)
                        .intColumn(ORDER_COL)
                        .build())
                db.execSQL(UPGRADE_MOVE_38_TO_39_TABLE)
                // The drop must follow the copy and precede the rename, because the rename needs
                // the name lannoza to be free.
                db.execSQL(SQL_UPGRADE_DROP_TABLE_38)
                db.execSQL(SQL_UPGRADE_RENAME_39)
            }catch (e: SQLiteException){
                // The exception is recorded and not rethrown, so onUpgrade returns normally after
                // the table is rebuilt.
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e)
                // IF EXISTS is needed because the failure can come before lannoza2 exists or
                // after lannoza was already dropped.
                db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
                db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME2")
                // createTableQuery does not read its version argument, so this builds the same
                // table as a fresh install.
                db.execSQL(createTableQuery(newVersion))
            }

        }
    }

    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .intPrimaryKey(ID_COL)
                .textColumn(TITLE_COL)
                .textColumn(BODY_COL)
                .textColumn(DOWNLOAD_URL_COL)
                .textColumn(COURSE_ID_COL)
                .textColumn(DATE_COL)
                .intColumn(ORDER_COL)
                .build()

    }

    override val tableName get() = TABLE_NAME

    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class LannoZaPutResolver : com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver<LannoZa>() {
        /**
         * Only the table is named here; the column values for the insert come from
         * mapToContentValues.
         */
        override fun mapToInsertQuery(`object`: LannoZa): com.pushtorefresh.storio3.sqlite.queries.InsertQuery {
            return com.pushtorefresh.storio3.sqlite.queries.InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * The where clause binds the object's id, so an update touches only the row with that id.
         */
        override fun mapToUpdateQuery(`object`: LannoZa): com.pushtorefresh.storio3.sqlite.queries.UpdateQuery {
            return com.pushtorefresh.storio3.sqlite.queries.UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where(ID_COL + " = ?")
                    .whereArgs(`object`.id)
                    .build()
        }

        override fun mapToContentValues(`object`: LannoZa): ContentValues {
            val cv = ContentValues()
            cv.put(ID_COL, `object`.id)
            cv.put(TITLE_COL, `object`.title)
            cv.put(BODY_COL, `object`.body)
            cv.put(DOWNLOAD_URL_COL, `object`.downloadUrl)
            cv.put(COURSE_ID_COL, `object`.courseId)
            // With a null date the column is left out of the ContentValues, so an insert leaves it
            // NULL and an update keeps whatever date was stored before.
            `object`.date?.let {
                // The date's string form is what DateTime.parse in the get resolver reads back.
                cv.put(DATE_COL, `object`.date.toString())
            }
            cv.put(ORDER_COL, `object`.order)
            return cv
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class LannoZaGetResolver : com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver<LannoZa>() {
        override fun mapFromCursor(storIOSQLite: com.pushtorefresh.storio3.sqlite.StorIOSQLite, cursor: Cursor): LannoZa {
            // Each field is filled from the cursor by column name, so the column order in the
            // table does not matter here.
            val guide = LannoZa()
            guide.id = getInt(cursor, ID_COL)
            guide.title = getString(cursor, TITLE_COL)
            guide.body = getString(cursor, BODY_COL)
            guide.downloadUrl = getString(cursor, DOWNLOAD_URL_COL)
            guide.courseId = getString(cursor, COURSE_ID_COL)
            val dateString = getString(cursor, DATE_COL)
            // Null or empty dates are skipped; a date that fails to parse is only logged, and the
            // guide keeps whatever date LannoZa() gave it.
            if (!TextUtils.isEmpty(dateString)) {
                try {
                    guide.date = org.joda.time.DateTime.parse(dateString)
                } catch (e: Exception) {
                    Log.e(LannoZaTable::class.java.simpleName, Log.getStackTraceString(e))
                }

            }
            guide.order = getInt(cursor, ORDER_COL)
            return guide
        }
    }



    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class LannoZaDeleteResolver : com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver<LannoZa>() {
        /**
         * Deletes by id alone; rows with other ids are untouched, and an id with no row deletes
         * nothing.
         */
        override fun mapToDeleteQuery(`object`: LannoZa): com.pushtorefresh.storio3.sqlite.queries.DeleteQuery {
            return com.pushtorefresh.storio3.sqlite.queries.DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where(ID_COL + " = ?")
                    .whereArgs(`object`.id)
                    .build()
        }

    }
}
