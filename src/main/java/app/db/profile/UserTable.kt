/*
 * Stores User records in a SQLite table named "user" through StorIO, using BaseDao wired with
 * three nested resolvers. UserPutResolver turns a User into ContentValues and builds the insert
 * and update queries. UserGetResolver rebuilds a User from a cursor row, and UserDeleteResolver
 * builds a delete that matches on the userid column. The table's create statement, the version
 * upgrade steps and all three resolvers take their column names from the companion constants, so a
 * column name has to stay the same in each of them.
 */
package app.db.profile

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import com.branera.core.model.param.ParameterType
import com.branera.core.model.profile.User
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import app.storage.tables.getString
import app.storage.tables.getInt
import app.storage.tables.getBoolean

/**
 * Passes BaseDao the User class and one new instance of each nested resolver, so every put, get
 * and delete on this DAO goes through the mappings below.
 */
@Deprecated("Replaced with db2 Daos that use SqlCipher")
class UserTable(storIO: StorIOSQLite) : BaseDao<User>(storIO, User::class.java, UserPutResolver(), UserGetResolver(), UserDeleteResolver()) {

    override val tableName: String = TABLE_NAME

    /**
     * Builds the CREATE statement in the column order listed, with userid added through plain
     * column() and every other column through a typed helper. onUpgrade also calls this whenever
     * it recreates the table.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.tableBuilder()
                .tableName(TABLE_NAME)
                .column(USERID_COL)
                .intColumn(ID_COL)
                .textColumn(USERNAME_COL)
                .textColumn(FIRSTNAME_COL)
                .textColumn(LASTNAME_COL)
                .textColumn(EMAIL_COL)
                .textColumn(STREET_1_COL)
                .textColumn(STREET_2_COL)
                .textColumn(CITY_COL)
                .textColumn(STATE_COL)
                .textColumn(ZIP_COL)
                .textColumn(COUNTRY_COL)
                .textColumn(PHONE_COL)
                .textColumn(TITLE_COL)
                .textColumn(BIO_COL)
                .booleanColumn(PUBLIC_COL)
                .textColumn(RESET_CODE_COL)
                .textColumn(LAST_LOGGED_IN_AT_COL)
                .textColumn(LAST_LOGGED_IN_IP_COL)
                .textColumn(LAST_LOGGED_IN_USER_AGENT_COL)
                .intColumn(REMOTE_TESTER_ID_COL)
                .booleanColumn(DISABLED_COL)
                .intColumn(XP_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .intColumn(GEM_COUNT_COL)
                .textColumn(LINKEDIN_PROFILE_ID_COL)
                .textColumn(RESET_PASSWORD_TOKEN_COL)
                .booleanColumn(IS_ADMIN_COL)
                .textColumn(PROFILE_PICTURE_FILE_NAME_COL)
                .textColumn(PROFILE_PICTURE_CONTENT_TYPE_COL)
                .textColumn(PROFILE_PICTURE_FILE_SIZE_COL)
                .textColumn(PROFILE_PICTURE_UPDATED_AT_COL)
                .textColumn(PROFILE_PICTURE_IMAGE_COL)
                .booleanColumn(ONBOARDED_COL)
                .textColumn(IMAGE_CACHE_PATH_COL)
                .build()
    }

    /**
     * The three version checks run one after another rather than as alternatives. From oldVersion
     * 40 only the last block runs, so the table is dropped and recreated empty. From oldVersion 10
     * all three run, so the rows copied by the first block are then discarded by the two drops
     * that follow.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 15) {
            // The copy keeps only userid, email, the two name columns, username and avatar, and it
            // writes 0 into disabled, isAdmin and onboarded. Any exception in the rename, create,
            // copy or drop sends control to the catch block.
            try {
                // backup user table
                db.execSQL("ALTER TABLE user RENAME TO user2")
                // create new user table
                db.execSQL(createTableQuery(newVersion))
                // copy subset of columns and values from old table to new table
                // new columns get their default value
                db.execSQL("INSERT INTO user (userid, email, lastName, firstName, username, avatar, disabled, isAdmin, onboarded) SELECT userid, email, lastName, firstName, username, avatar, 0, 0, 0 FROM user2")
                // delete old table
                db.execSQL("DROP TABLE user2")
            } catch (ex: Throwable) {
                // The copy failed (e.g. no user table to rename): recreate an empty user table
                // and clear the stored auth tokens from the params table.
                db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
                // A failure after the rename can leave the backup table behind, so it is dropped
                // too, and IF EXISTS keeps both drops from failing when a table is absent.
                db.execSQL("DROP TABLE IF EXISTS user2")
                // Recreating the table here means the table exists after the upgrade even when the
                // copy failed.
                db.execSQL(createTableQuery(newVersion))
                // The inner try confines a failure of the params delete, such as a missing params
                // table, to a log entry, so onUpgrade still goes on to the later version checks.
                try {
                    // Removes every params row whose code equals any of the nine ParameterType
                    // codes, which are joined with OR and written straight into the SQL text.
                    db.execSQL("DELETE FROM params WHERE " +
                        "(code = ${ParameterType.OAuthAccessToken.code})OR " +
                        "(code = ${ParameterType.OAuthRefreshToken.code})OR " +
                        "(code = ${ParameterType.OAuthAccessTokenExpiration.code})OR " +
                        "(code = ${ParameterType.NewAuthIdToken.code})OR " +
                        "(code = ${ParameterType.NewAuthAccessToken.code})OR " +
                        "(code = ${ParameterType.NewAuthTokenType.code})OR " +
                        "(code = ${ParameterType.NewAuthRefreshToken.code})OR " +
                        "(code = ${ParameterType.NewAuthScope.code})OR " +
                        "(code = ${ParameterType.NewAuthExpiration.code})"
                    )
                } catch (exInner: Throwable) {
                    // The exception is logged and not rethrown.
                    Log.e("UserTableUpdate", exInner.message, exInner)
                }
            }
        }
        // Dropping and recreating discards every stored user row, and the same holds for the
        // version 54 block below.
        if (oldVersion < 30) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }

        if (oldVersion < 54) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * Maps a User to ContentValues for StorIO puts. The put helpers come from
     * ContentValuesPutResolver.
     */
    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class UserPutResolver : ContentValuesPutResolver<User>() {
        override fun mapToContentValues(obj: User): ContentValues {
            val contentValues = ContentValues()
            // id and userid are written with ContentValues.put directly, while every other field
            // goes through the inherited helpers.
            contentValues.put(ID_COL, obj.id)
            contentValues.put(USERID_COL, obj.userId)
            putString(contentValues, USERNAME_COL, obj.username)
            putString(contentValues, FIRSTNAME_COL, obj.firstName)
            putString(contentValues, LASTNAME_COL, obj.lastName)
            putString(contentValues, EMAIL_COL, obj.email)
            putString(contentValues, STREET_1_COL, obj.address1)
            putString(contentValues, STREET_2_COL, obj.address2)
            putString(contentValues, CITY_COL, obj.city)
            putString(contentValues, STATE_COL, obj.state)
            putString(contentValues, ZIP_COL, obj.zip)
            putString(contentValues, COUNTRY_COL, obj.country)
            putString(contentValues, PHONE_COL, obj.phone)
            putString(contentValues, TITLE_COL, obj.title)
            putString(contentValues, BIO_COL, obj.bio)
            // Null booleans get fixed defaults before they are stored. A User with public = null
            // is saved with public true, and null disabled, isAdmin or onboarded are saved as
            // false.
            putBoolean(contentValues, PUBLIC_COL, obj.`public` ?: true)
            putString(contentValues, RESET_CODE_COL, obj.resetCode)
            putString(contentValues, LAST_LOGGED_IN_IP_COL, obj.lastLoggedInIP)
            putString(contentValues, LAST_LOGGED_IN_USER_AGENT_COL, obj.lastLoggedInUserAgent)
            putInteger(contentValues, REMOTE_TESTER_ID_COL, obj.remoteTesterId)
            putBoolean(contentValues, DISABLED_COL, obj.disabled ?: false)
            putInteger(contentValues, XP_COL, obj.xp)
            putInteger(contentValues, GEM_COUNT_COL, obj.gemCount)
            putString(contentValues, LINKEDIN_PROFILE_ID_COL, obj.linkedInProfileId)
            putString(contentValues, RESET_PASSWORD_TOKEN_COL, obj.resetPasswordToken)
            putBoolean(contentValues, IS_ADMIN_COL, obj.isAdmin ?: false)
            putString(contentValues, PROFILE_PICTURE_FILE_NAME_COL, obj.profilePictureFileName)
            putString(contentValues, PROFILE_PICTURE_CONTENT_TYPE_COL, obj.profilePictureContentType)
            putInteger(contentValues, PROFILE_PICTURE_FILE_SIZE_COL, obj.profilePictureFileSize)
            // imageUrlPath is written to the avatar column, which is the same column the version
            // 15 copy carried over from the old table.
            putString(contentValues, PROFILE_PICTURE_IMAGE_COL, obj.imageUrlPath)
            putBoolean(contentValues, ONBOARDED_COL, obj.onboarded ?: false)

            return contentValues
        }

        /**
         * The insert query names only the table, so the row contents come entirely from
         * mapToContentValues.
         */
        override fun mapToInsertQuery(obj: User): InsertQuery = InsertQuery.builder()
                .table(TABLE_NAME)
                .build()

        /**
         * Updates match on userid rather than the integer id, so every row that shares the User's
         * userId is overwritten.
         */
        override fun mapToUpdateQuery(obj: User): UpdateQuery = UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$USERID_COL = ?")
                .whereArgs(obj.userId)
                .build()
    }

    /**
     * Rebuilds a User by reading each column by name through the getString, getInt and getBoolean
     * helpers. The fields mirror the put mapping, so a boolean that was defaulted on write reads
     * back as the stored default rather than null.
     */
    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class UserGetResolver : DefaultGetResolver<User>() {
        override fun mapFromCursor(db: StorIOSQLite, cursor: Cursor): User {
            return User(
                    id = getInt(cursor, ID_COL),
                    userId = getString(cursor, USERID_COL),
                    username = getString(cursor, USERNAME_COL),
                    firstName = getString(cursor, FIRSTNAME_COL),
                    lastName = getString(cursor, LASTNAME_COL),
                    email = getString(cursor, EMAIL_COL),
                    address1 = getString(cursor, STREET_1_COL),
                    address2 = getString(cursor, STREET_2_COL),
                    city = getString(cursor, CITY_COL),
                    state = getString(cursor, STATE_COL),
                    zip = getString(cursor, ZIP_COL),
                    country = getString(cursor, COUNTRY_COL),
                    phone = getString(cursor, PHONE_COL),
                    title = getString(cursor, TITLE_COL),
                    bio = getString(cursor, BIO_COL),
                    `public` = getBoolean(cursor, PUBLIC_COL),
                    resetCode = getString(cursor, RESET_CODE_COL),
                    lastLoggedInIP = getString(cursor, LAST_LOGGED_IN_IP_COL),
                    lastLoggedInUserAgent = getString(cursor, LAST_LOGGED_IN_USER_AGENT_COL),
                    remoteTesterId = getInt(cursor, REMOTE_TESTER_ID_COL),
                    disabled = getBoolean(cursor, DISABLED_COL),
                    xp = getInt(cursor, XP_COL),
                    gemCount = getInt(cursor, GEM_COUNT_COL),
                    linkedInProfileId = getString(cursor, LINKEDIN_PROFILE_ID_COL),
                    resetPasswordToken = getString(cursor, RESET_PASSWORD_TOKEN_COL),
                    isAdmin = getBoolean(cursor, IS_ADMIN_COL),
                    profilePictureFileName = getString(cursor, PROFILE_PICTURE_FILE_NAME_COL),
                    profilePictureContentType = getString(cursor, PROFILE_PICTURE_CONTENT_TYPE_COL),
                    profilePictureFileSize = getInt(cursor, PROFILE_PICTURE_FILE_SIZE_COL),
                    imageUrlPath = getString(cursor, PROFILE_PICTURE_IMAGE_COL),
                    onboarded = getBoolean(cursor, ONBOARDED_COL)
            )
        }
    }

    /**
     * Deletes by userid, which removes every row that carries that value and ignores the integer
     * id.
     */
    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class UserDeleteResolver : DefaultDeleteResolver<User>() {
        override fun mapToDeleteQuery(obj: User): DeleteQuery = DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$USERID_COL = ?")
                .whereArgs(obj.userId)
                .build()
    }

    /**
     * Column names shared by the create statement, the resolvers and the where clauses. Renaming
     * one changes all SQL built from it but not the literal column names in the version 15 copy
     * statement, which would then no longer line up with the new table.
     */
    companion object {
        const val TABLE_NAME = "user"
        const val USERID_COL = "userid"
        const val ID_COL = "id"
        const val USERNAME_COL = "username"
        const val FIRSTNAME_COL = "firstName"
        const val LASTNAME_COL = "lastName"
        const val EMAIL_COL = "email"
        const val STREET_1_COL = "street"
        const val STREET_2_COL = "street2"
        const val CITY_COL = "city"
        const val STATE_COL = "state"
        const val ZIP_COL = "zip"
        const val COUNTRY_COL = "country"
        const val PHONE_COL = "phone"
        const val TITLE_COL = "title"
        const val BIO_COL = "bio"
        const val PUBLIC_COL = "public"
        const val RESET_CODE_COL = "resetCode"
        const val LAST_LOGGED_IN_AT_COL = "lastLoggedInAt"
        const val LAST_LOGGED_IN_IP_COL = "lastLoggedInIP"
        const val LAST_LOGGED_IN_USER_AGENT_COL = "lastLoggedInUserAgent"
        const val REMOTE_TESTER_ID_COL = "remoteTesterId"
        const val DISABLED_COL = "disabled"
        const val XP_COL = "xp"
        const val GEM_COUNT_COL = "gemCount"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val LINKEDIN_PROFILE_ID_COL = "linkedInProfileId"
        const val RESET_PASSWORD_TOKEN_COL = "resetPasswordToken"
        const val IS_ADMIN_COL = "isAdmin"
        const val PROFILE_PICTURE_FILE_NAME_COL = "profilePictureFileName"
        const val PROFILE_PICTURE_CONTENT_TYPE_COL = "profilePictureContentType"
        const val PROFILE_PICTURE_UPDATED_AT_COL = "profilePictureUpdatedAt"
        const val PROFILE_PICTURE_FILE_SIZE_COL = "profilePictureFileSize"
        /**
         * The profile image column is named avatar, and the put and get resolvers map it to
         * imageUrlPath.
         */
        const val PROFILE_PICTURE_IMAGE_COL = "avatar"
        const val ONBOARDED_COL = "onboarded"
        const val IMAGE_CACHE_PATH_COL = "imageCachePath"

        /**
         * Expands to "ALTER TABLE user ADD imageCachePath TEXT;", which adds a single text column
         * to an existing table without rebuilding it.
         */
        const val UPGRADE_TABLE_ADD_IMAGE_CACHE_PATH = "ALTER TABLE $TABLE_NAME ADD $IMAGE_CACHE_PATH_COL TEXT;"
    }
}
