/*
 * Keeps the catalogue of notification delivery methods, one row per method id with its name and
 * description. As in the sibling DAOs, nested put, cursor and delete resolvers passed to the base
 * class map the model to and from these three columns. They address rows by the method id alone.
 * DeliverySelectionDao stores the same model class, but its table keys rows by type and method
 * together, and it carries the selected flag instead of name and description.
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
import com.branera.core.model.notification.CoreNotificationDeliveryMethod
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
class NotificationDeliveryMethodDao constructor(storIOSQLite: StorIOSQLite) :
    BaseDao<CoreNotificationDeliveryMethod>(
        storIOSQLite, CoreNotificationDeliveryMethod::class.java, DeliveryMethodPutResolver(),
        DeliveryMethodCursorMapper(), DeliveryMethodDeleteResolver()
    ) {
    override val tableName: String = NotificationDeliveryMethodDao.TABLE_NAME

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Uses the same threshold as the selection table, so both are dropped and rebuilt empty
        // when upgrading from a version below 31.
        if (oldVersion < 31) {
            db.execSQL("DROP TABLE IF EXISTS ${NotificationDeliveryMethodDao.TABLE_NAME}")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument is not used; these columns must match those written by
     * mapToContentValues and read by the cursor mapper.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.tableBuilder()
            .tableName(NotificationDeliveryMethodDao.TABLE_NAME)
            .column(NotificationDeliveryMethodDao.ID_COL)
            .textColumn(NotificationDeliveryMethodDao.NAME_COL)
            .textColumn(NotificationDeliveryMethodDao.DESCRIPTION_COL)
            .build()
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
    class DeliveryMethodPutResolver : ContentValuesPutResolver<CoreNotificationDeliveryMethod>() {
        override fun mapToContentValues(deliveryMethod: CoreNotificationDeliveryMethod): ContentValues {
            val cv = ContentValues()
            // The plain method id is the row key here, unlike the composite key in the selection
            // table; the type id and selected flag are not written.
            cv.put(NotificationDeliveryMethodDao.ID_COL, deliveryMethod.id)
            putString(cv, NotificationDeliveryMethodDao.NAME_COL, deliveryMethod.name)
            putString(cv, NotificationDeliveryMethodDao.DESCRIPTION_COL, deliveryMethod.description)

            return cv
        }

        /**
         * Carries only the table name; the columns come from mapToContentValues.
         */
        override fun mapToInsertQuery(deliveryMethod: CoreNotificationDeliveryMethod): InsertQuery {
            return InsertQuery.builder()
                .table(NotificationDeliveryMethodDao.TABLE_NAME)
                .build()
        }

        override fun mapToUpdateQuery(deliveryMethod: CoreNotificationDeliveryMethod): UpdateQuery {
            val builder =
                UpdateQuery.builder()
                    .table(NotificationDeliveryMethodDao.TABLE_NAME)

            // Updates find the row by method id, which is also the key used by the delete
            // resolver.
            builder.where("${NotificationDeliveryMethodDao.ID_COL} = ?")
            builder.whereArgs(deliveryMethod.id)

            return builder.build()
        }
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
    class DeliveryMethodCursorMapper : DateTimeGetResolver<CoreNotificationDeliveryMethod>() {
        override fun mapFromCursor(
            storIOSQLite: StorIOSQLite,
            cursor: Cursor
        ): CoreNotificationDeliveryMethod {
            // Reads id, name and description positionally; typeId and selected are not stored in
            // this table, so they are not restored here.
            return CoreNotificationDeliveryMethod(
                getString(cursor, NotificationDeliveryMethodDao.ID_COL),
                getString(cursor, NotificationDeliveryMethodDao.NAME_COL),
                getString(cursor, NotificationDeliveryMethodDao.DESCRIPTION_COL)
            )
        }
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
    class DeliveryMethodDeleteResolver : LegacyDeleteResolver<CoreNotificationDeliveryMethod>() {
        override fun mapToDeleteQuery(deliveryMethod: CoreNotificationDeliveryMethod): DeleteQuery {
            val builder = DeleteQuery.builder()
                .table(NotificationDeliveryMethodDao.TABLE_NAME)

            builder.where("${NotificationDeliveryMethodDao.ID_COL} = ?")
            // Deletes the method row by id; selection rows for the same method in the other table
            // are not touched here.
            builder.whereArgs(deliveryMethod.id)

            return builder.build()
        }
    }

    /**
     * Constants tied to [NotificationDeliveryMethodDao].
     */
    companion object {
        const val TABLE_NAME = "notificationDeliveryMethods"
        const val ID_COL = "id"
        const val NAME_COL = "name"
        const val DESCRIPTION_COL = "description"
    }
}
