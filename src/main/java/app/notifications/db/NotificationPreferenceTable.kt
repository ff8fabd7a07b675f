/*
 * Stores notification types through StorIO in an SQLite table with an id column and three text
 * columns. The table class supplies the schema, the drop-and-recreate upgrade and a lookup by id.
 * Its three nested resolvers map objects to column values, rebuild objects from cursor rows, and
 * build delete queries. All of them share the name constants in the companion object.
 */
package app.notifications.db

import android.content.ContentValues
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.storio.Schema
import app.storage.tables.BaseDeleteResolver
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import com.branera.core.model.notification.CoreNotificationType
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import app.storage.tables.getString

class NotificationPreferenceTable(storIO: StorIOSQLite) : BaseTable<CoreNotificationType>(storIO, CoreNotificationType::class.java, NotificationTypePutResolver(), NotificationTypeGetResolver(), NotificationTypeDeleteResolver()) {

    override val tableName: String = TABLE_NAME

    override fun createTableQuery(version: Int): String {
        // The version argument is not used, so onUpgrade gets this same four-column layout
        // whatever newVersion it passes in.
        return Schema.table().tableName(TABLE_NAME)
                .idColumn(ID_COL)
                .textColumn(NAME_COL)
                .textColumn(DESCRIPTION_COL)
                .textColumn(URL_COL)
                .build()
    }

    // Databases older than schema version 31 get this table dropped and created again.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 31) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            // Recreating right after the drop leaves an empty table, so rows stored before version
            // 31 are lost and have to be written again.
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * A null id returns null without querying. Otherwise the query matches on id and keeps at most
     * one row, so an unknown id also yields null.
     */
    fun findById(id: String?): CoreNotificationType? {
        if (id != null) {
            val query = Query.builder().table(TABLE_NAME).apply {
                where("$ID_COL = ?")
                whereArgs(*arrayOf(id))
                limit(1)
            }.build()
            // firstOrNull turns an empty result into null instead of throwing.
            return getList(query).firstOrNull()
        }

        return null
    }

    class NotificationTypePutResolver : BasePutResolver<CoreNotificationType>() {

        override fun mapToContentValues(notificationType: CoreNotificationType): ContentValues {
            return ContentValues().apply {
                // The id is put without a null check because update and delete both find rows by
                // it. The other fields go through putIfNotNull from the base resolver.
                put(ID_COL, notificationType.id)
                putIfNotNull(this, NAME_COL, notificationType.name)
                putIfNotNull(this, DESCRIPTION_COL, notificationType.description)
                putIfNotNull(this, URL_COL, notificationType.url)
            }
        }

        override fun mapToInsertQuery(notificationType: CoreNotificationType): InsertQuery {
            // Only the table is named here; the columns written come from mapToContentValues.
            return InsertQuery.builder().table(TABLE_NAME).build()
        }

        override fun mapToUpdateQuery(notificationType: CoreNotificationType): UpdateQuery {
            return UpdateQuery.builder().table(TABLE_NAME).apply {
                where("$ID_COL = ?")
                // Matching on id limits an update to the one row carrying this object's id.
                whereArgs(notificationType.id)
            }.build()
        }
    }

    class NotificationTypeGetResolver : BaseGetResolver<CoreNotificationType>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): CoreNotificationType {
            // Each field is read by its column name through the shared getString helper.
            return CoreNotificationType(
                    id = getString(cursor, ID_COL),
                    name = getString(cursor, NAME_COL),
                    description = getString(cursor, DESCRIPTION_COL),
                    url = getString(cursor, URL_COL)
            )
        }
    }

    class NotificationTypeDeleteResolver : BaseDeleteResolver<CoreNotificationType>() {
        override fun mapToDeleteQuery(notificationType: CoreNotificationType): DeleteQuery {
            return DeleteQuery.builder().table(TABLE_NAME).apply {
                where("$ID_COL = ?")
                whereArgs(notificationType.id)
            }.build()
        }
    }

    companion object {
        const val TABLE_NAME = "notificationPreferences"
        const val ID_COL = "id"
        const val NAME_COL = "name"
        const val DESCRIPTION_COL = "description"
        const val URL_COL = "url"
    }
}
