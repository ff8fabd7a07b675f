/*
 * Stores, for each notification type, whether a given delivery method is selected, in one table
 * whose row key joins the type id and the method id. The DAO hands three nested helpers to its
 * base class. The put resolver turns a model into column values and aims updates at the composite
 * key. The cursor mapper rebuilds a model from a row, and the delete resolver removes the row with
 * the same key. All three rely on buildKey in the companion, so the key format must stay identical
 * across them.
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
import app.storage.tables.getBoolean
import app.storage.tables.getString
import com.branera.core.model.notification.CoreNotificationDeliveryMethod
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
class DeliverySelectionDao constructor(storIOSQLite: StorIOSQLite) :
    BaseDao<CoreNotificationDeliveryMethod>(
        storIOSQLite, CoreNotificationDeliveryMethod::class.java, DeliverySelectionPutResolver(),
        DeliverySelectionCursorMapper(), DeliverySelectionDeleteResolver()
    ) {
    override val tableName: String = DeliverySelectionDao.TABLE_NAME

    /**
     * Drops and recreates the table for any old version below 31, so rows saved under those
     * versions are discarded; upgrades starting at 31 or later leave the table untouched.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 31) {
            db.execSQL("DROP TABLE IF EXISTS ${DeliverySelectionDao.TABLE_NAME}")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument does not affect the result; the id column holds the composite key from
     * buildKey, while the delivery method id has its own column.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.tableBuilder()
            .tableName(DeliverySelectionDao.TABLE_NAME)
            .column(DeliverySelectionDao.ID_COL)
            .textColumn(DeliverySelectionDao.DELIVERY_METHOD_ID_COL)
            .textColumn(DeliverySelectionDao.NOTIFICATION_TYPE_ID_COL)
            .booleanColumn(DeliverySelectionDao.SELECTED_COL)
            .build()
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
    class DeliverySelectionPutResolver : ContentValuesPutResolver<CoreNotificationDeliveryMethod>() {
        override fun mapToContentValues(deliveryMethod: CoreNotificationDeliveryMethod): ContentValues {
            val cv = ContentValues()
            // Writing the composite key here is what lets the update and delete queries below find
            // this row by ID_COL alone.
            cv.put(DeliverySelectionDao.ID_COL, buildKey(deliveryMethod))
            putString(cv, DeliverySelectionDao.DELIVERY_METHOD_ID_COL, deliveryMethod.id)
            putString(cv, DeliverySelectionDao.NOTIFICATION_TYPE_ID_COL, deliveryMethod.typeId)
            // A null selection is persisted as false, so unset and not selected are stored the
            // same way.
            putBoolean(cv, DeliverySelectionDao.SELECTED_COL, deliveryMethod.selected ?: false)

            return cv
        }

        /**
         * Carries only the table name; the row's columns come from mapToContentValues.
         */
        override fun mapToInsertQuery(deliveryMethod: CoreNotificationDeliveryMethod): InsertQuery {
            return InsertQuery.builder()
                .table(DeliverySelectionDao.TABLE_NAME)
                .build()
        }

        override fun mapToUpdateQuery(deliveryMethod: CoreNotificationDeliveryMethod): UpdateQuery {
            val builder = UpdateQuery.builder()
                .table(DeliverySelectionDao.TABLE_NAME)

            // Matches on the composite key, so a model whose type id or method id changed
            // addresses a different row instead of updating the old one.
            builder.where("${DeliverySelectionDao.ID_COL} = ?")
            builder.whereArgs(buildKey(deliveryMethod))

            return builder.build()
        }
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
    class DeliverySelectionCursorMapper : DateTimeGetResolver<CoreNotificationDeliveryMethod>() {
        override fun mapFromCursor(
            storIOSQLite: StorIOSQLite,
            cursor: Cursor
        ): CoreNotificationDeliveryMethod {
            // Rebuilds only the method id, type id and selected flag; the composite id column is
            // not read, and no other model fields are stored in this table.
            return CoreNotificationDeliveryMethod(
                getString(cursor, DeliverySelectionDao.DELIVERY_METHOD_ID_COL),
                typeId = getString(cursor, DeliverySelectionDao.NOTIFICATION_TYPE_ID_COL),
                selected = getBoolean(cursor, DeliverySelectionDao.SELECTED_COL)
            )
        }
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
    class DeliverySelectionDeleteResolver : LegacyDeleteResolver<CoreNotificationDeliveryMethod>() {
        override fun mapToDeleteQuery(deliveryMethod: CoreNotificationDeliveryMethod): DeleteQuery {
            val builder = DeleteQuery.builder()
                .table(DeliverySelectionDao.TABLE_NAME)

            // Uses the same key as the update query, so deletion removes just the selection for
            // this type and method pair.
            builder.where("${DeliverySelectionDao.ID_COL} = ?")
            builder.whereArgs(buildKey(deliveryMethod))

            return builder.build()
        }
    }

    /**
     * Constants tied to [DeliverySelectionDao].
     */
    companion object {
        const val TABLE_NAME = "notificationDeliverySelections"
        const val ID_COL = "id"
        const val DELIVERY_METHOD_ID_COL = "deliveryMethodId"
        const val NOTIFICATION_TYPE_ID_COL = "notificationTypeId"
        const val SELECTED_COL = "selected"

        /** Row key made of the notification type id and the delivery method id. */
        fun buildKey(method: CoreNotificationDeliveryMethod): String {
            // Example: type id "alerts" and method id "sms" give the key "alerts|sms"; the type id
            // comes first, and swapping the order would stop matching rows already stored.
            return method.typeId + "|" + method.id
        }
    }
}
