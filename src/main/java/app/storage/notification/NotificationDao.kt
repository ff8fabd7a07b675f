/*
 * Persists notifications in a single table and reads back the newest ones with optional filters by
 * type and unread status. The DAO gives its base class a put resolver that flattens a notification
 * into columns and targets updates by id. It also supplies a cursor mapper that rebuilds the model
 * from those columns and a delete resolver keyed on the same id. getNewestNotifications builds a
 * parameterised WHERE clause whose argument order must follow the placeholders it emits. Dates,
 * type, status and link are stored as single values, so each model is narrowed to what those
 * columns hold.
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
import com.branera.core.model.CoreLink
import com.branera.core.model.notification.CoreNotification
import com.branera.core.model.notification.NotificationStatus
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
class NotificationDao constructor(storIO: StorIOSQLite) :
    BaseDao<CoreNotification>(
        storIOSQLite = storIO,
        modelClass = CoreNotification::class.java,
        putResolver = NotificationPutResolver(),
        getResolver = NotificationCursorMapper(),
        deleteResolver = NotificationDeleteResolver()
    ) {
    override val tableName: String = NotificationDao.TABLE_NAME

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any schema older than 29 loses its stored notifications: the table is dropped and
        // recreated with the current columns.
        if (oldVersion < 29) {
            db.execSQL("DROP TABLE IF EXISTS ${NotificationDao.TABLE_NAME}")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument is not used; this column list must match the keys written in
     * mapToContentValues and read in mapFromCursor.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.tableBuilder()
            .tableName(NotificationDao.TABLE_NAME)
            .column(NotificationDao.ID_COL)
            .textColumn(NotificationDao.SUBJECT_COL)
            .textColumn(NotificationDao.BODY_COL)
            .textColumn(NotificationDao.DELETED_AT_COL)
            .textColumn(NotificationDao.CREATED_AT_COL)
            .textColumn(NotificationDao.UPDATED_AT_COL)
            .textColumn(NotificationDao.URL_COL)
            .textColumn(NotificationDao.TYPE_ID_COL)
            .textColumn(NotificationDao.STATUS_ID_COL)
            .textColumn(NotificationDao.LINK_ID_COL)
            .textColumn(NotificationDao.LINK_COL)
            .build()
    }

    /**
     * Retrieves the newest notifications from the database. Defaults to all types.
     * @param limit maximum number of notifications, no limit when not positive
     * @param unreadOnly only return unread notifications
     * @param typeIds notification types to include, all types when null or empty
     */
    fun getNewestNotifications(
        limit: Int,
        unreadOnly: Boolean,
        typeIds: List<String>? = null
    ): List<CoreNotification> {
        val queryBuilder = Query.builder().table(NotificationDao.TABLE_NAME)

        // The clause and its argument list are built together, type ids first and the status id
        // last, because arguments are bound to the ? placeholders in order.
        var whereClause = ""
        val whereArgs = mutableListOf<String>()
        // Example: typeIds ["a", "b"] with unreadOnly true gives "typeId IN (?, ?) AND statusId =
        // ?" with arguments ["a", "b", unread id]; with null or empty typeIds only the status test
        // is used.
        if (typeIds != null && typeIds.isNotEmpty()) {
            whereClause = "${NotificationDao.TYPE_ID_COL} IN ("

            var typeList = ""
            for (typeId in typeIds) {
                // The check looks at the placeholder list being built, not at the type id, so a
                // blank type id still gets its own placeholder and separator.
                if (typeList.isNotBlank()) {
                    typeList += ", "
                }
                typeList += "?"
                whereArgs.add(typeId)
            }

            whereClause += "$typeList)"

            // The AND joiner is appended only when the status test will follow, so a type-only
            // filter ends after the closing parenthesis.
            if (unreadOnly) {
                whereClause += " AND "
            }
        }

        if (unreadOnly) {
            whereClause += "${NotificationDao.STATUS_ID_COL} = ?"
        }

        // When neither filter applies, the clause stays empty and no arguments are attached below.
        queryBuilder.where(whereClause)

        // Added after the type ids to match the status placeholder's place at the end of the
        // clause.
        if (unreadOnly) {
            whereArgs.add(NotificationStatus.UNREAD.id)
        }

        if (whereArgs.isNotEmpty()) {
            queryBuilder.whereArgs(*whereArgs.toTypedArray())
        }

        // Timestamps are stored as text, so this orders by their string form with the highest
        // first.
        queryBuilder.orderBy("${NotificationDao.CREATED_AT_COL} DESC")

        // A zero or negative limit leaves the query unbounded.
        if (limit > 0) {
            queryBuilder.limit(limit)
        }

        return query(queryBuilder.build())
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
    class NotificationPutResolver : ContentValuesPutResolver<CoreNotification>() {
        override fun mapToContentValues(notification: CoreNotification): ContentValues {
            val cv = ContentValues()
            cv.put(NotificationDao.ID_COL, notification.id)
            cv.put(NotificationDao.SUBJECT_COL, notification.subject)
            cv.put(NotificationDao.BODY_COL, notification.body)
            // Timestamps are written with toString and read back through parseDateTime in the
            // cursor mapper, so both sides must agree on the text format.
            cv.put(NotificationDao.DELETED_AT_COL, notification.deletedAt?.toString())
            putString(cv, NotificationDao.CREATED_AT_COL, notification.createdAt?.toString())
            putString(cv, NotificationDao.UPDATED_AT_COL, notification.updatedAt?.toString())
            cv.put(NotificationDao.URL_COL, notification.url)
            // An explicit typeId wins; otherwise the id of the type object is stored, and only
            // this id survives the round trip.
            cv.put(NotificationDao.TYPE_ID_COL, notification.typeId ?: notification.type.id)
            // A notification without a status is saved as unread, so it will match the unreadOnly
            // filter.
            cv.put(
                NotificationDao.STATUS_ID_COL,
                notification.status?.id ?: NotificationStatus.UNREAD.id
            )

            // Only one link is kept: the single link if set, else the first of the list; further
            // links are not persisted.
            val link = notification.link ?: notification.links.firstOrNull()

            cv.put(NotificationDao.LINK_ID_COL, link?.id)
            cv.put(NotificationDao.LINK_COL, link?.link)

            return cv
        }

        /**
         * Holds only the table name; the row data comes from mapToContentValues.
         */
        override fun mapToInsertQuery(notification: CoreNotification): InsertQuery {
            return InsertQuery.builder()
                .table(NotificationDao.TABLE_NAME)
                .build()
        }

        override fun mapToUpdateQuery(notification: CoreNotification): UpdateQuery {
            val builder = UpdateQuery.builder()
                .table(NotificationDao.TABLE_NAME)

            // Updates address the row by notification id, the same key the delete resolver uses.
            builder.where("${NotificationDao.ID_COL} = ?")
            builder.whereArgs(notification.id)

            return builder.build()
        }
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
    class NotificationCursorMapper : DateTimeGetResolver<CoreNotification>() {
        override fun mapFromCursor(
            storIOSQLite: StorIOSQLite,
            cursor: Cursor
        ): CoreNotification {
            val typeId = getString(cursor, NotificationDao.TYPE_ID_COL)

            // The links list is not restored, only link. Link is always a new CoreLink, even when
            // both link columns are empty, and the status is looked up from its stored id.
            return CoreNotification(
                getString(cursor, NotificationDao.ID_COL),
                getString(cursor, NotificationDao.SUBJECT_COL),
                getString(cursor, NotificationDao.BODY_COL),
                deletedAt = parseDateTime(getString(cursor, NotificationDao.DELETED_AT_COL)),
                createdAt = parseDateTime(getString(cursor, NotificationDao.CREATED_AT_COL)),
                updatedAt = parseDateTime(getString(cursor, NotificationDao.UPDATED_AT_COL)),
                url = getString(cursor, NotificationDao.URL_COL),
                typeId = typeId,
                status = NotificationStatus.getFromId(
                    getString(
                        cursor,
                        NotificationDao.STATUS_ID_COL
                    )
                ),
                link = CoreLink(
                    getString(cursor, NotificationDao.LINK_ID_COL),
                    getString(cursor, NotificationDao.LINK_COL)
                )
            )
        }
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
    class NotificationDeleteResolver : LegacyDeleteResolver<CoreNotification>() {
        override fun mapToDeleteQuery(item: CoreNotification): DeleteQuery {
            val builder = DeleteQuery.builder()
                .table(NotificationDao.TABLE_NAME)

            builder.where("${NotificationDao.ID_COL} = ?")
            // Deletes by notification id only, matching the key of the update query.
            builder.whereArgs(item.id)

            return builder.build()
        }
    }

    /**
     * Constants tied to [NotificationDao].
     */
    companion object {
        /** Table name */
        const val TABLE_NAME = "notifications"

        /** Column name */
        const val ID_COL = "id"

        /** Column name */
        const val SUBJECT_COL = "subject"

        /** Column name */
        const val BODY_COL = "body"

        /** Column name */
        const val DELETED_AT_COL = "deletedAt"

        /** Column name */
        const val CREATED_AT_COL = "createdAt"

        /** Column name */
        const val UPDATED_AT_COL = "updatedAt"

        /** Column name */
        const val URL_COL = "url"

        /** Column name */
        const val TYPE_ID_COL = "typeId"

        /** Column name */
        const val STATUS_ID_COL = "statusId"

        /** Column name */
        const val LINK_ID_COL = "linkId"

        /** Column name */
        const val LINK_COL = "link"
    }
}
