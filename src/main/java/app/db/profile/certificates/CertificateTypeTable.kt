/*
 * Keeps certificate types in the certificateTypes SQLite table, one row per type id, through the
 * StorIO-backed BaseDao. The table class supplies the name, the create statement and the upgrade
 * rule. The nested mappers convert a CertificateType to ContentValues plus insert and update
 * queries, rebuild it from a cursor row, and build the delete query. Update and delete both select
 * the row by the id column, so a CertificateType must carry its id before it is saved or removed.
 */
package app.db.profile.certificates

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.dao.LegacyDeleteResolver
import com.branera.core.model.profile.certificates.CertificateType
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getString

@Deprecated( level = DeprecationLevel.WARNING,
        message = "Replaced with db2 Daos that use SqlCipher")
class CertificateTypeTable(storIO: StorIOSQLite)
    : BaseDao<CertificateType>(
        storIO,
        CertificateType::class.java,
        CertificateTypeTable.CertificateTypeContentMapper(),
        CertificateTypeTable.CertificateTypeCursorMapper(),
        CertificateTypeTable.CertificateTypeDeleteMapper()) {
    override val tableName: String = TABLE_NAME
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Before version 35 the table is dropped and recreated empty. UserCertificateTable uses
        // the same threshold, so an upgrade from below 35 rebuilds both certificate tables
        // together.
        if (oldVersion < 35) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * id is the primary key, and every other column, including the three timestamps, is text.
     */
    override fun createTableQuery(databaseVersion: Int): String = Schema.attemptMigration()
            .tableName(TABLE_NAME)
            .primaryKey(ID_COL)
            .textColumn(NAME_COL)
            .textColumn(DESCRIPTION_COL)
            .textColumn(CREATED_AT_COL)
            .textColumn(UPDATED_AT_COL)
            .textColumn(DELETED_AT_COL)
            .textColumn(URL_COL)
            .build()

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

    @Deprecated( level = DeprecationLevel.WARNING,
                message = "Replaced with db2 Daos that use SqlCipher")
    class CertificateTypeContentMapper : ContentValuesPutResolver<CertificateType>() {
        override fun mapToContentValues(`object`: CertificateType): ContentValues {
            val values = ContentValues()
            values.put(ID_COL, `object`.id)
            putString(values, NAME_COL, `object`.name)
            putString(values, DESCRIPTION_COL, `object`.description)
            // Timestamps are stored as their toString text and parsed back by parseDateTime in the
            // cursor mapper, so the two must agree on the format.
            putString(values, CREATED_AT_COL, `object`.createdAt?.toString())
            putString(values, UPDATED_AT_COL, `object`.updatedAt?.toString())
            // Unlike the other optional fields, deletedAt is written with plain put, which matches
            // how UserCertificateTable writes its deletedAt column; keep the two consistent if
            // either one changes.
            values.put(DELETED_AT_COL, `object`.deletedAt?.toString())
            putString(values, URL_COL, `object`.url)
            return values
        }

        override fun mapToInsertQuery(`object`: CertificateType): InsertQuery =
                InsertQuery.builder()
                        .table(TABLE_NAME)
                        .build()

        /**
         * Matches the row by id; for an object whose id is not yet in the table, this update
         * touches zero rows.
         */
        override fun mapToUpdateQuery(`object`: CertificateType): UpdateQuery =
                UpdateQuery.builder()
                        .table(TABLE_NAME)
                        .where("$ID_COL = ?")
                        .whereArgs(`object`.id)
                        .build()
    }

    @Deprecated( level = DeprecationLevel.WARNING,
                 message = "Replaced with db2 Daos that use SqlCipher")
    class CertificateTypeCursorMapper : DateTimeGetResolver<CertificateType>() {
        /**
         * Reads every column by the same constants the create statement uses. Renaming a constant
         * therefore changes the written and the read column at once, but existing tables keep the
         * old name until an upgrade below the threshold rebuilds them.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): CertificateType =
                CertificateType(
                            id = getString(cursor, ID_COL),
                            name = getString(cursor, NAME_COL),
                            description = getString(cursor, DESCRIPTION_COL),
                            createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                            updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                            deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL)),
                            url = getString(cursor, URL_COL)
                )

    }

    @Deprecated( level = DeprecationLevel.WARNING,
                message = "Replaced with db2 Daos that use SqlCipher")
    class CertificateTypeDeleteMapper: LegacyDeleteResolver<CertificateType>() {
        /**
         * Removes the single row with this id; no other field of the object is used.
         */
        override fun mapToDeleteQuery(`object`: CertificateType): DeleteQuery =
                DeleteQuery.builder()
                        .table(TABLE_NAME)
                        .where("$ID_COL = ?")
                        .whereArgs(`object`.id)
                        .build()

    }
}
