/*
 * Caches notifications in a StorIO-backed SQLite table, one row per notification id, storing dates
 * and ids as text and keeping at most one link. The content mapper flattens a notification into
 * columns, filling in defaults for type and status. The cursor mapper rebuilds it, parsing the
 * date strings back. Lookups by id, the newest-first listing and bulk status updates build their
 * own queries, while single-row updates and deletes go through the resolvers, which match on the
 * id column.
 */
package app.notifications.db

import android.content.ContentValues
import app.storage.storio.Schema
import app.storage.tables.BaseDeleteResolver
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.RawQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import com.branera.core.model.CoreLink
import com.branera.core.model.notification.CoreNotification
import com.branera.core.model.notification.NotificationStatus
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import app.storage.tables.getString

class NotificationTable(storIO: StorIOSQLite) : BaseTable<CoreNotification>(
    storIO, CoreNotification::class.java,
    NotificationContentMapper(), NotificationCursorMapper(), NotificationDeleteQuery()
) {
    override val tableName get() = TABLE_NAME

    /**
     * Upgrades from below version 29 drop and rebuild the table, discarding every cached
     * notification.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 29) {
            db.execSQL("DROP TABLE IF EXISTS $tableName")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override fun createTableQuery(version: Int) = Schema.newTable()
            .tableName(TABLE_NAME)
            .column(ID_COL)
            .textColumn(SUBJECT_COL)
            .textColumn(BODY_COL)
            .textColumn(DELETED_AT_COL)
            .textColumn(CREATED_AT_COL)
            .textColumn(UPDATED_AT_COL)
            .textColumn(URL_COL)
            .textColumn(TYPE_ID_COL)
            .textColumn(STATUS_ID_COL)
            .textColumn(LINK_ID_COL)
            .textColumn(LINK_COL)
            .build()

    /**
     * A null or blank id returns null without querying. Otherwise the first matching row is
     * returned from inside the forEach, and null comes back only when nothing matches.
     */
    fun findById(id: String?): CoreNotification? {
        return if (!id.isNullOrBlank()) {
            val query = Query.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(id)
                .limit(1).build()
            query(query).apply {
                forEach { notification ->
                    return notification
                }
            }
            null
        } else null
    }

    /**
     * Builds the filter by hand. With typeIds ["a", "b'c"] and unreadOnly, it gives typeId IN
     * ('a', 'b''c') AND statusId = ?, bound to the unread status id; unreadOnly alone gives just
     * statusId = ?. Rows are sorted by createdAt descending as text, and a limit of zero or less
     * returns every match.
     */
    fun getNewestNotifications(limit: Int, unreadOnly: Boolean, typeIds: List<String>? = null): List<CoreNotification> {
        val builder = Query.builder()
            .table(TABLE_NAME)
        var selection = ""
        if (!typeIds.isNullOrEmpty()) {
            // Single quotes are doubled so each id stays inside its SQL string literal
            selection = "$TYPE_ID_COL IN (${typeIds.fold("") { acc, t -> "${if (acc.isNotBlank()) "$acc, " else acc}'${t.replace("'", "''")}'"}})"
            // The joiner is appended only when a status condition follows, so the type filter
            // never ends in a dangling AND.
            if (unreadOnly) selection += " AND "
        }
        builder.where(if (unreadOnly) "$selection$STATUS_ID_COL = ?" else selection)
        if (unreadOnly) builder.whereArgs(NotificationStatus.UNREAD.id)
        builder.orderBy("$CREATED_AT_COL DESC")
        if (limit > 0) builder.limit(limit)
        return query(builder.build())
    }

    /**
     * Sets one status on many rows in a single raw UPDATE, with the ids inlined as quoted
     * literals; e.g. ["1", "2"] gives WHERE id IN ('1','2'). Ids with no stored row simply match
     * nothing.
     */
    fun updateStatuses(notificationIds: List<String>, status: NotificationStatus) {
        // Single quotes are doubled so each id stays inside its SQL string literal
        val idsQuery = notificationIds.fold("") { acc, id -> "${if (acc.isNotBlank()) "$acc," else acc}'${id.replace("'", "''")}'"}
        val query = RawQuery.builder()
                .query("UPDATE $TABLE_NAME SET $STATUS_ID_COL = '${status.id}' WHERE $ID_COL IN ($idsQuery)")
                .build()
        executeRawQuery(query)
    }

    class NotificationContentMapper : BasePutResolver<CoreNotification>() {
        override fun mapToContentValues(notification: CoreNotification): ContentValues {
            return ContentValues().apply {
                put(ID_COL, notification.id)
                put(SUBJECT_COL, notification.subject)
                put(BODY_COL, notification.body)
                // deletedAt is put even when null, while createdAt and updatedAt go through
                // putIfNotNull; all three are stored as their toString text.
                put(DELETED_AT_COL, notification.deletedAt?.toString())
                putIfNotNull(this, CREATED_AT_COL, notification.createdAt?.toString())
                putIfNotNull(this, UPDATED_AT_COL, notification.updatedAt?.toString())
                put(URL_COL, notification.url)
                // A missing typeId falls back to the id of the notification's type, and a missing
                // status is stored as unread.
                put(TYPE_ID_COL, notification.typeId ?: notification.type.id)
                put(STATUS_ID_COL, notification.status?.id ?: NotificationStatus.UNREAD.id)
                notification.let {
                    // Only one link survives: the single link field, or else the first entry of
                    // the links list, with null columns when neither exists.
                    val link = it.link ?: it.links.firstOrNull()
                    put(LINK_ID_COL, link?.id)
                    put(LINK_COL, link?.link)
                }
            }
        }

        override fun mapToInsertQuery(notification: CoreNotification): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        override fun mapToUpdateQuery(notification: CoreNotification): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(notification.id)
                    .build()
        }
    }

    class NotificationCursorMapper : BaseGetResolver<CoreNotification>() {
        override fun mapFromCursor(storIO: StorIOSQLite, cursor: Cursor): CoreNotification {
            // Each date column goes through parseDateTime. The link is always built as a CoreLink
            // from the two link columns, even when both are null, and no links list is passed.
            return CoreNotification(
                getString(cursor, ID_COL), getString(cursor, SUBJECT_COL), getString(cursor, BODY_COL),
                deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL)),
                createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                url = getString(cursor, URL_COL),
                typeId = getString(cursor, TYPE_ID_COL),
                status = NotificationStatus.getFromId(getString(cursor, STATUS_ID_COL)),
                link = CoreLink(getString(cursor, LINK_ID_COL), getString(cursor, LINK_COL))
            )
        }
    }

    class NotificationDeleteQuery : BaseDeleteResolver<CoreNotification>() {
        override fun mapToDeleteQuery(notification: CoreNotification): DeleteQuery {
            return DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(notification.id)
                .build()
        }
    }

    companion object {
        const val TABLE_NAME = "notifications"
        const val ID_COL = "id"
        const val SUBJECT_COL = "subject"
        const val BODY_COL = "body"
        const val DELETED_AT_COL = "deletedAt"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val URL_COL = "url"
        const val TYPE_ID_COL = "typeId"
        const val STATUS_ID_COL = "statusId"
        const val LINK_ID_COL = "linkId"
        const val LINK_COL = "link"
    }
}
