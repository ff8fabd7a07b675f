/*
 * Persists notification delivery methods in a StorIO-backed SQLite table, one row per method id
 * holding its name and description. The table class defines the schema and rebuilds it on upgrade.
 * Three nested resolvers handle the rest: one turns a model into column values, one turns a cursor
 * row back into a model, and one targets a row for deletion. All three locate rows through the id
 * column.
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
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import com.branera.core.model.notification.CoreNotificationDeliveryMethod
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import app.storage.tables.getString

class DeliveryMethodTable(storIOSQLite: StorIOSQLite)
    : BaseTable<CoreNotificationDeliveryMethod>(storIOSQLite, CoreNotificationDeliveryMethod::class.java,
            DeliveryMethodContentMapper(), DeliveryMethodCursorMapper(), DeliveryMethodDeleteQuery()) {
    override val tableName get() = TABLE_NAME

    /** Every stored delivery method. */
    fun getDeliveryMethods(): List<CoreNotificationDeliveryMethod> = getAll()

    /**
     * Upgrades from any version below 31 drop the table and rebuild it, discarding every stored
     * row. For example, 30 to 32 rebuilds, while 31 to 32 leaves the table as it is. The version
     * passed on to createTableQuery does not change the schema it builds.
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
            .textColumn(NAME_COL)
            .textColumn(DESCRIPTION_COL)
            .build()

    class DeliveryMethodContentMapper : BasePutResolver<CoreNotificationDeliveryMethod>() {
        override fun mapToContentValues(deliveryMethod: CoreNotificationDeliveryMethod): ContentValues {
            return ContentValues().apply {
                put(ID_COL, deliveryMethod.id)
                putIfNotNull(this, NAME_COL, deliveryMethod.name)
                putIfNotNull(this, DESCRIPTION_COL, deliveryMethod.description)
            }
        }

        // The insert query names only the table and carries no column values of its own.
        override fun mapToInsertQuery(deliveryMethod: CoreNotificationDeliveryMethod): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        // Updates and deletes both match on the id column, so a model's id decides which stored
        // row it overwrites or removes.
        override fun mapToUpdateQuery(deliveryMethod: CoreNotificationDeliveryMethod): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(deliveryMethod.id)
                    .build()
        }
    }

    class DeliveryMethodCursorMapper : BaseGetResolver<CoreNotificationDeliveryMethod>() {
        /**
         * Values are passed to the constructor by position, in the order id, name, description.
         */
        override fun mapFromCursor(storIO: StorIOSQLite, cursor: Cursor): CoreNotificationDeliveryMethod {
            return CoreNotificationDeliveryMethod(
                    getString(cursor, ID_COL),
                    getString(cursor, NAME_COL),
                    getString(cursor, DESCRIPTION_COL)
            )
        }
    }

    class DeliveryMethodDeleteQuery : BaseDeleteResolver<CoreNotificationDeliveryMethod>() {
        override fun mapToDeleteQuery(deliveryMethod: CoreNotificationDeliveryMethod): DeleteQuery {
            return DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(deliveryMethod.id)
                .build()
        }
    }

    /**
     * These names are built into tables already on disk. Renaming one needs the upgrade threshold
     * in onUpgrade raised so that existing tables get rebuilt.
     */
    companion object {
        const val TABLE_NAME = "notificationDeliveryMethods"
        const val ID_COL = "id"
        const val NAME_COL = "name"
        const val DESCRIPTION_COL = "description"
    }
}
