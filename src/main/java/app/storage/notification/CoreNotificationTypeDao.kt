/*
 * Persists CoreNotificationType rows in SQLite through StorIO by giving BaseDao a put, a get and a
 * delete resolver that share the companion object's column names. Writes go through
 * mapToContentValues together with an insert query or an update query matched on id. Reads rebuild
 * an item from one cursor row, and deletes match the row by id. The table holds id, name,
 * description and url, all as text, so only those fields survive a round trip through this table.
 */
package app.storage.notification

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.dao.LegacyDeleteResolver
import app.storage.tables.getString
import com.branera.core.model.notification.CoreNotificationType
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated("Replaced with db2 Daos that use SqlCipher")
class CoreNotificationTypeDao(storIO: StorIOSQLite) : BaseDao<CoreNotificationType>(storIO, CoreNotificationType::class.java, NotificationPreferencePutResolver(), NotificationPreferenceGetResolver(), NotificationPreferenceDeleteResolver()) {
    override val tableName: String = TABLE_NAME

    /**
     * A database below version 31 has this table dropped and recreated from createTableQuery,
     * losing its rows; an upgrade from 30 rebuilds it, while one from 31 keeps it as is.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 31) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * id is a text primary key, which the update and delete queries match through a bound
     * argument.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.createTable()
            .tableName(TABLE_NAME)
            .textPrimaryKey(ID_COL)
            .textColumn(NAME_COL)
            .textColumn(DESCRIPTION_COL)
            .textColumn(URL_COL)
            .build()
    }

    companion object {
        const val TABLE_NAME = "notificationPreferences"
        const val ID_COL = "id"
        const val NAME_COL = "name"
        const val DESCRIPTION_COL = "description"
        const val URL_COL = "url"
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class NotificationPreferencePutResolver : ContentValuesPutResolver<CoreNotificationType>() {
        /**
         * Each key here must equal a column constant used by createTableQuery, so the stored row
         * lines up with the schema.
         */
        override fun mapToContentValues(item: CoreNotificationType): ContentValues {
            val contentValues = ContentValues()

            contentValues.put(ID_COL, item.id)
            putString(contentValues, NAME_COL, item.name)
            putString(contentValues, DESCRIPTION_COL, item.description)
            putString(contentValues, URL_COL, item.url)

            return contentValues
        }

        /**
         * Only the table is named here; the values written come from mapToContentValues.
         */
        override fun mapToInsertQuery(item: CoreNotificationType): InsertQuery {
            return InsertQuery.builder()
                .table(TABLE_NAME)
                .build()
        }

        /**
         * The WHERE clause uses a ? placeholder with the id bound as an argument, so the id is
         * never spliced into the SQL text.
         */
        override fun mapToUpdateQuery(item: CoreNotificationType): UpdateQuery {
            return UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("${ID_COL} = ?")
                .whereArgs(item.id)
                .build()
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class NotificationPreferenceGetResolver : DateTimeGetResolver<CoreNotificationType>() {
        /**
         * Named arguments tie each column to its constructor parameter, so reordering
         * CoreNotificationType's parameters does not change this mapping.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): CoreNotificationType {
            // keywords is not stored in this table and keeps its default value
            return CoreNotificationType(
                id = getString(cursor, ID_COL),
                name = getString(cursor, NAME_COL),
                description = getString(cursor, DESCRIPTION_COL),
                url = getString(cursor, URL_COL)
            )
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class NotificationPreferenceDeleteResolver : LegacyDeleteResolver<CoreNotificationType>() {
        /**
         * Deleting needs only the item's id; its other fields are not consulted.
         */
        override fun mapToDeleteQuery(item: CoreNotificationType): DeleteQuery {
            return DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("${ID_COL} = ?")
                .whereArgs(item.id)
                .build()
        }
    }
}
