/*
 * Keeps a user's certificates in the userCertificates table through StorIO, keyed by certificate
 * id and searchable by id or by owning user id. The put resolver writes the certificate's fields
 * plus one certificateTypeId column. The get resolver restores only that id, not a CertificateType
 * object; those objects live in CertificateTypeTable. Updates and deletes select the row by
 * ID_COL.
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
import com.branera.core.model.profile.certificates.UserCertificate
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class UserCertificateTable (storIO: StorIOSQLite): BaseTable<UserCertificate>(
    storIO,
    UserCertificate::class.java,
    UserCertificatePutResolver(),
    UserCertificateGetResolver(),
    UserCertificateDeleteResolver()
) {
    companion object {
        const val TABLE_NAME = "userCertificates"
        const val ID_COL = "id"
        const val USER_ID_COL = "userId"
        const val PROVIDER_COL = "provider"
        /**
         * Holds the certificate's date field. The get resolver passes it back as the fourth
         * constructor argument.
         */
        const val START_COL = "start"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val URL_COL = "url"
        const val CERTIFICATE_TYPE_ID_COL = "certificateTypeId"
    }

    override val tableName = TABLE_NAME

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Upgrading from a version below 35 drops all stored certificates and recreates the table.
        // Later versions keep it.
        if (oldVersion < 35) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME)
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override fun createTableQuery(version: Int): String {
        // The version argument is ignored. id is the primary key and the rest are text columns,
        // with no foreign key to certificateTypes.
        return Schema.createTable()
            .tableName(TABLE_NAME)
            .primaryKey(
                ID_COL)
            .textColumn(USER_ID_COL)
            .textColumn(PROVIDER_COL)
            .textColumn(START_COL)
            .textColumn(CREATED_AT_COL)
            .textColumn(UPDATED_AT_COL)
            .textColumn(DELETED_AT_COL)
            .textColumn(URL_COL)
            .textColumn(CERTIFICATE_TYPE_ID_COL)
            .build()
    }

    fun findById(id: String?): UserCertificate? {
        // A null id returns null without querying. Because id is the key, limit(1) loses nothing,
        // and firstOrNull maps no match to null.
        id?.let {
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

    fun findByUserId(userId: String?): List<UserCertificate> {
        // A null user id returns an empty list. Otherwise every row for that user is returned,
        // including rows whose deletedAt is set, since only userId is filtered.
        userId?.let {
            val query = Query.builder()
                .table(TABLE_NAME)
                .where("$USER_ID_COL = ?")
                .whereArgs(userId)
                .build()

            return query(query)
        }

        return emptyList()
    }

    class UserCertificatePutResolver: BasePutResolver<UserCertificate>() {
        override fun mapToContentValues(obj: UserCertificate): ContentValues {
            val values = ContentValues()

            values.put(
                ID_COL,
                obj.id)
            // userId is put unconditionally. It is the column findByUserId filters on.
            values.put(
                USER_ID_COL,
                obj.userId)

            putIfNotNull(
                values,
                PROVIDER_COL,
                obj.provider)
            // The date field is stored under the start column as toString() text, like the
            // timestamps below. All of them are read back via parseDateTime, so the formats must
            // agree.
            putIfNotNull(
                values,
                START_COL,
                obj.date
                    ?.toString())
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
            // Uses put, not putIfNotNull, so a null deletedAt becomes an explicit null entry and
            // an update resets the column to NULL.
            values.put(DELETED_AT_COL, obj.deletedAt?.toString())
            putIfNotNull(
                values,
                URL_COL,
                obj.url)

            // The nested certificateType's id takes priority. Type id "a" with certificateTypeId
            // "b" stores "a". A null certificateType, or one whose id is null, falls back to "b".
            val id = obj.certificateType?.id ?:
                    obj.certificateTypeId

            putIfNotNull(
                values,
                CERTIFICATE_TYPE_ID_COL,
                id)

            return values
        }

        override fun mapToInsertQuery(obj: UserCertificate): InsertQuery {
            return InsertQuery.builder()
                .table(TABLE_NAME)
                .build()
        }

        override fun mapToUpdateQuery(obj: UserCertificate): UpdateQuery {
            return UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(obj.id)
                .build()
        }
    }

    class UserCertificateGetResolver: BaseGetResolver<UserCertificate>() {
        override fun mapFromCursor(
            storIOSQLite: StorIOSQLite,
            cursor: Cursor
        ): UserCertificate {
            // The positional arguments follow UserCertificate's constructor order, and
            // certificateTypeId is passed by name. The certificateType object is not rebuilt from
            // this table; its id can be looked up through CertificateTypeTable.findById.
            return UserCertificate(
                getString(
                    cursor,
                    ID_COL),
                getString(
                    cursor,
                    USER_ID_COL),
                getString(
                    cursor,
                    PROVIDER_COL),
                parseDateTime(
                    getString(
                        cursor,
                        START_COL)),
                parseDateTime(
                    getString(
                        cursor,
                        CREATED_AT_COL)),
                parseDateTime(
                    getString(
                        cursor,
                        UPDATED_AT_COL)),
                parseDateTime(
                    getString(
                        cursor,
                        DELETED_AT_COL)),
                getString(
                    cursor,
                    URL_COL),
                certificateTypeId = getString(
                    cursor,
                    CERTIFICATE_TYPE_ID_COL))
        }
    }

    class UserCertificateDeleteResolver: BaseDeleteResolver<UserCertificate>() {
        override fun mapToDeleteQuery(obj: UserCertificate): DeleteQuery {
            // Only obj.id is used, so any certificate carrying a stored id removes that row.
            return DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(obj.id)
                .build()
        }
    }
}
