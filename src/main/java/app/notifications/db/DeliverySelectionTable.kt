/*
 * Stores whether a delivery method is selected for each pair of notification type and delivery
 * method, reusing the delivery method model through its typeId and selected fields. Every row is
 * keyed by toKey, which joins the type id and method id into one string. The put, update and
 * delete resolvers and both lookup methods all match that key in the id column. clearSelection and
 * findSelection first write the given type id into the caller's model, so the key they compute
 * reflects that argument.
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
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import com.branera.core.model.notification.CoreNotificationDeliveryMethod
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import app.storage.tables.getString
import app.storage.tables.getBoolean

class DeliverySelectionTable(storIOSQLite: StorIOSQLite)
    : BaseTable<CoreNotificationDeliveryMethod>(storIOSQLite, CoreNotificationDeliveryMethod::class.java,
        DeliverySelectionContentMapper(), DeliverySelectionCursorMapper(), DeliverySelectionDeleteQuery()) {
    override val tableName get() = TABLE_NAME

    /**
     * Below version 31 the table is dropped and rebuilt, losing every stored selection; later
     * versions keep it untouched.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 31) {
            db.execSQL("DROP TABLE IF EXISTS $tableName")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override fun createTableQuery(version: Int) = Schema.newTable()
            .tableName(TABLE_NAME)
            .column(ID_COL)
            .textColumn(DELIVERY_METHOD_ID_COL)
            .textColumn(NOTIFICATION_TYPE_ID_COL)
            .booleanColumn(SELECTED_COL)
            .build()

    /**
     * The guard reads as (deliveryMethod.typeId ?: typeId) != null, so nothing is deleted and the
     * model is left unchanged only when both type ids are null. Otherwise the model's typeId is
     * overwritten and the row with the resulting key, e.g. "t1|email", is deleted.
     */
    fun clearSelection(deliveryMethod: CoreNotificationDeliveryMethod, typeId: String?) {
        if (deliveryMethod.typeId ?: typeId != null) {
            deliveryMethod.typeId = typeId
            val query = DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(toKey(deliveryMethod))
                    .build()
            delete(query)
        }
    }

    fun findSelection(deliveryMethod: CoreNotificationDeliveryMethod, typeId: String?): CoreNotificationDeliveryMethod {
        // A stored match comes back as a new object built by the cursor mapper. With no match, the
        // argument itself is returned, now carrying the new typeId.
        return if (deliveryMethod.typeId ?: typeId != null) {
            deliveryMethod.typeId = typeId
            val query = Query.builder().table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(toKey(deliveryMethod))
                    .limit(1)
                    .build()
            // The return inside the inline forEach exits findSelection with the first row, and the
            // limit of 1 makes it the only one.
            query(query).forEach { return it }
            deliveryMethod
        } else deliveryMethod
    }

    class DeliverySelectionContentMapper : BasePutResolver<CoreNotificationDeliveryMethod>() {
        override fun mapToContentValues(deliveryMethod: CoreNotificationDeliveryMethod): ContentValues {
            return ContentValues().apply {
                // The id column holds the composite key, while the plain method id goes to its own
                // column; a null selected flag is stored as false.
                put(ID_COL, toKey(deliveryMethod))
                putIfNotNull(this, DELIVERY_METHOD_ID_COL, deliveryMethod.id)
                putIfNotNull(this, NOTIFICATION_TYPE_ID_COL, deliveryMethod.typeId)
                putBoolean(this, SELECTED_COL, deliveryMethod.selected ?: false)
            }
        }

        override fun mapToInsertQuery(deliveryMethod: CoreNotificationDeliveryMethod): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        override fun mapToUpdateQuery(deliveryMethod: CoreNotificationDeliveryMethod): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(toKey(deliveryMethod))
                    .build()
        }
    }

    class DeliverySelectionCursorMapper : BaseGetResolver<CoreNotificationDeliveryMethod>() {
        override fun mapFromCursor(storIO: StorIOSQLite, cursor: Cursor): CoreNotificationDeliveryMethod {
            // Only the method id, selected flag and type id are read back. The key column is not
            // read, and name and description are not stored in this table.
            return CoreNotificationDeliveryMethod(getString(cursor, DELIVERY_METHOD_ID_COL),
                selected = getBoolean(cursor, SELECTED_COL),
                typeId = getString(cursor, NOTIFICATION_TYPE_ID_COL)
            )
        }
    }

    class DeliverySelectionDeleteQuery : BaseDeleteResolver<CoreNotificationDeliveryMethod>() {
        override fun mapToDeleteQuery(deliveryMethod: CoreNotificationDeliveryMethod): DeleteQuery {
            return DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(toKey(deliveryMethod))
                .build()
        }
    }

    /**
     * Kotlin templates render a null typeId as the text "null", so a method with no type id gets a
     * key such as "null|sms", while typeId "t1" with id "sms" gives "t1|sms".
     */
    companion object {
        const val TABLE_NAME = "notificationDeliverySelections"
        const val ID_COL = "id"
        const val DELIVERY_METHOD_ID_COL = "deliveryMethodId"
        const val NOTIFICATION_TYPE_ID_COL = "notificationTypeId"
        const val SELECTED_COL = "selected"

        // Row key combining the notification type and the delivery method
        fun toKey(deliveryMethod: CoreNotificationDeliveryMethod) = "${deliveryMethod.typeId}|${deliveryMethod.id}"
    }
}
