/*
 * Keeps certificate types in the certificateTypes table through StorIO, keyed by id. The put
 * resolver turns a CertificateType into ContentValues and the get resolver rebuilds one from a
 * cursor row. Updates, the delete resolver and deleteById all select the row by ID_COL, so the id
 * must be set before writing or deleting. findById and deleteById take a null id and then do
 * nothing.
 */
package app.storage.profile.certificates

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
import app.storage.tables.getString
import com.branera.core.model.profile.certificates.CertificateType
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class CertificateTypeTable (storIO: StorIOSQLite): BaseTable<CertificateType>(
    storIO,
    CertificateType::class.java,
    CertificateTypePutResolver(),
    CertificateTypeGetResolver(),
    CertificateTypeDeleteResolver()
) {
    companion object {
        const val TABLE_NAME = "certificateTypes"

        const val ID_COL = "id"
        const val NAME_COL = "name"
        const val DESCRIPTION_COL = "description"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val URL_COL = "url"
    }

    override val tableName = TABLE_NAME

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 35) {
            // Upgrading from any schema version below 35 discards the stored rows and recreates
            // the table. From 35 on, the table is kept. UserCertificateTable uses the same
            // threshold.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME)
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override fun createTableQuery(version: Int): String {
        // The version argument is ignored. id is the primary key, and every other column,
        // timestamps and url included, is text.
        return Schema.createTable()
            .tableName(TABLE_NAME)
            .primaryKey(
                ID_COL)
            .textColumn(NAME_COL)
            .textColumn(DESCRIPTION_COL)
            .textColumn(CREATED_AT_COL)
            .textColumn(UPDATED_AT_COL)
            .textColumn(DELETED_AT_COL)
            .textColumn(URL_COL)
            .build()
    }

    fun findById(id: String?): CertificateType? {
        id?.let {
            // Since id is the primary key, at most one row can match. firstOrNull turns an empty
            // result into null.
            val query = Query.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(id)
                .limit(1)
                .build()

            return query(query)
                .firstOrNull()
        }

        return null
    }

    fun deleteById(id: String?) {
        // A null id deletes nothing. Unlike the delete resolver, this needs only the id, not a
        // whole CertificateType.
        id?.let {
            val query = DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(id)
                .build()

            delete(query)
        }
    }

    class CertificateTypePutResolver: BasePutResolver<CertificateType>() {

        override fun mapToContentValues(obj: CertificateType): ContentValues {
            val values = ContentValues()

            // The id is put without a null check, and it is also the value mapToUpdateQuery
            // matches on.
            values.put(
                ID_COL,
                obj.id)

            putIfNotNull(
                values,
                NAME_COL,
                obj.name)
            putIfNotNull(
                values,
                DESCRIPTION_COL,
                obj.description)
            // Timestamps are stored as toString() text and parsed back by parseDateTime in the get
            // resolver, so both sides must agree on the format.
            putIfNotNull(
                values,
                CREATED_AT_COL,
                obj.createdAt
                    ?.toString())
            putIfNotNull(
                values,
                UPDATED_AT_COL,
                obj.updatedAt
                    ?.toString())
            // deletedAt goes through put, not putIfNotNull. A null is therefore written as an
            // explicit null entry, and on an update that sets the column to NULL, clearing any
            // earlier deletion time.
            values.put(
                DELETED_AT_COL,
                obj.deletedAt
                    ?.toString())
            putIfNotNull(
                values,
                URL_COL,
                obj.url)

            return values
        }

        override fun mapToInsertQuery(obj: CertificateType): InsertQuery {
            return InsertQuery.builder()
                .table(TABLE_NAME)
                .build()
        }

        override fun mapToUpdateQuery(obj: CertificateType): UpdateQuery {
            return UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(obj.id)
                .build()
        }
    }

    class CertificateTypeGetResolver: BaseGetResolver<CertificateType>() {
        override fun mapFromCursor(
            storIOSQLite: StorIOSQLite,
            cursor: Cursor
        ): CertificateType {
            // The arguments are positional in the order id, name, description, createdAt,
            // updatedAt, deletedAt, url. They must stay aligned with CertificateType's
            // constructor.
            return CertificateType(
                getString(
                    cursor,
                    ID_COL),
                getString(
                    cursor,
                    NAME_COL),
                getString(
                    cursor,
                    DESCRIPTION_COL),
                parseDateTime(
                    getString(cursor, CREATED_AT_COL)),
                parseDateTime(
                    getString(cursor, UPDATED_AT_COL)),
                parseDateTime(
                    getString(cursor, DELETED_AT_COL)),
                getString(
                    cursor,
                    URL_COL))
        }
    }

    class CertificateTypeDeleteResolver: BaseDeleteResolver<CertificateType>() {
        override fun mapToDeleteQuery(obj: CertificateType): DeleteQuery {
            return DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(obj.id)
                .build()
        }
    }
}
