/*
 * Persists a user's certificates in the userCertificates SQLite table, one row per certificate id,
 * through the StorIO-backed BaseDao. The table class supplies the name, the create statement and
 * the upgrade rule. The nested mappers write a UserCertificate as ContentValues with insert and
 * update queries, read it back from a cursor, and build its delete query. A certificate's type is
 * kept only as the certificateTypeId text, taken from a CertificateType's id, and the cursor
 * mapper does not attach the type object again when reading.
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
import com.branera.core.model.profile.certificates.UserCertificate
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getString

@Deprecated( level = DeprecationLevel.WARNING,
        message = "Replaced with db2 Daos that use SqlCipher")
class UserCertificateTable(storIO: StorIOSQLite)
    : BaseDao<UserCertificate>(
        storIO,
        UserCertificate::class.java,
        UserCertificateTable.UserCertificateContentMapper(),
        UserCertificateTable.UserCertificateCursorMapper(),
        UserCertificateTable.UserCertificateDeleteMapper()
        ) {
    override val tableName: String = TABLE_NAME
    override
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Shares the version-35 threshold with CertificateTypeTable; from any older version all
        // stored certificates are dropped and the table is recreated empty.
        if (oldVersion < 35) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override
    fun createTableQuery(databaseVersion: Int): String {
        // The certificate's date is stored under the column named start. Only id is a key; userId
        // is declared here as just another text column.
        return Schema.attemptMigration()
            .tableName(TABLE_NAME)
            .primaryKey(ID_COL)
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

    companion object {
       const val TABLE_NAME = "userCertificates"

       const val ID_COL = "id"
       const val USER_ID_COL = "userId"
       const val PROVIDER_COL = "provider"
       const val START_COL = "start"
       const val CREATED_AT_COL = "createdAt"
       const val UPDATED_AT_COL = "updatedAt"
       const val DELETED_AT_COL = "deletedAt"
       const val URL_COL = "url"
       const val CERTIFICATE_TYPE_ID_COL = "certificateTypeId"
    }

    @Deprecated( level = DeprecationLevel.WARNING,
        message = "Replaced with db2 Daos that use SqlCipher")
    class UserCertificateContentMapper : ContentValuesPutResolver<UserCertificate>() {
        override
        fun mapToContentValues(`object`: UserCertificate): ContentValues {
            val values = ContentValues()
            values.put(ID_COL, `object`.id)
            values.put(USER_ID_COL, `object`.userId)
            putString(values, PROVIDER_COL, `object`.provider)
            // date is saved under start, so code that queries this table must use START_COL rather
            // than a column named date.
            putString(values, START_COL, `object`.date?.toString())
            putString(values, CREATED_AT_COL, `object`.createdAt?.toString())
            putString(values, UPDATED_AT_COL, `object`.updatedAt?.toString())
            // deletedAt uses plain put, as the certificateTypes table does, so a null clears an
            // earlier deletion time.
            values.put(DELETED_AT_COL, `object`.deletedAt?.toString())
            putString(values, URL_COL, `object`.url)
            // The nested certificate type's id wins over the stored one
            putString(values, CERTIFICATE_TYPE_ID_COL, `object`.certificateType?.id ?: `object`.certificateTypeId)
            return  values
        }

        override
        fun mapToInsertQuery(`object`: UserCertificate): InsertQuery =
                InsertQuery.builder()
                        .table(TABLE_NAME)
                        .build()

        override
        /**
         * The id column is the primary key, so one id matches exactly one row no matter which
         * userId it holds.
         */
        fun mapToUpdateQuery(`object`: UserCertificate): UpdateQuery =
                UpdateQuery.builder()
                        .table(TABLE_NAME)
                        .where("$ID_COL = ?")
                        .whereArgs(`object`.id)
                        .build()
    }

    @Deprecated( level = DeprecationLevel.WARNING,
        message = "Replaced with db2 Daos that use SqlCipher")
    class UserCertificateCursorMapper: DateTimeGetResolver<UserCertificate>() {
        override
        fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): UserCertificate {
            // certificateType is not passed here, so a loaded certificate has only
            // certificateTypeId; a caller that needs the type's name or url must look it up by
            // that id.
            return UserCertificate(
                    id = getString(cursor, ID_COL),
                    userId = getString(cursor, USER_ID_COL),
                    provider = getString(cursor, PROVIDER_COL),
                    date = parseDateTime(getString(cursor, START_COL)),
                    createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                    updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL)),
                    url = getString(cursor, URL_COL),
                    certificateTypeId = getString(cursor, CERTIFICATE_TYPE_ID_COL)
            )
        }

    }

    @Deprecated( level = DeprecationLevel.WARNING,
        message = "Replaced with db2 Daos that use SqlCipher")
    class UserCertificateDeleteMapper: LegacyDeleteResolver<UserCertificate>() {
        /**
         * Deletes by id alone; userId and the certificate type are not part of the match.
         */
        override fun mapToDeleteQuery(`object`: UserCertificate): DeleteQuery =
                DeleteQuery.builder()
                        .table(TABLE_NAME)
                        .where("$ID_COL = ?")
                        .whereArgs(`object`.id)
                        .build()
    }
}
