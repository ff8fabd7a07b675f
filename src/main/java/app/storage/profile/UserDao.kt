/*
 * Stores the User model in a "user" table of a SQLCipher database through StorIO resolvers, and
 * keeps that table's schema current across database versions. The put resolver flattens a User
 * into ContentValues and fills in defaults for null flags; updates and deletes find their row by
 * the userid column. The get resolver rebuilds a User from a cursor row. The DAO adds a lookup by
 * userid and a join with the params table to find the last known user. onUpgrade runs
 * version-gated steps in ascending order, and several of those steps rebuild the table from
 * createTableQuery.
 */
package app.storage.profile

import android.content.ContentValues
import android.util.Log
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.RawQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.storio.Schema
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import app.storage.tables.getBoolean
import app.storage.tables.getInt
import app.storage.tables.getString
import com.branera.core.model.param.ParameterType
import com.branera.core.model.profile.User
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

/**
 * Each DAO instance builds its own put, get and delete resolvers and hands them to BaseTable,
 * together with the User class and the StorIO instance.
 */
class UserDao(storIO: StorIOSQLite) : BaseTable<User>(storIO, User::class.java, UserPutResolver(), UserGetResolver(), UserDeleteResolver()) {
    companion object {
        const val TABLE_NAME = "user"
        /**
         * userid is the key that updates, deletes and findById match on. The integer id column is
         * stored alongside it but is never used to locate a row here.
         */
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
        const val LAST_LOGGED_IN_IP_COL = "lastLoggedInIP"
        const val LAST_LOGGED_IN_USER_AGENT_COL = "lastLoggedInUserAgent"
        const val LAST_LOGGED_IN_AT_COL = "lastLoggedInAt"
        const val REMOTE_TESTER_ID_COL = "remoteTesterId"
        const val DISABLED_COL = "disabled"
        const val XP_COL = "xp"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val GEM_COUNT_COL = "gemCount"
        const val LINKEDIN_PROFILE_ID_COL = "linkedInProfileId"
        const val RESET_PASSWORD_TOKEN_COL = "resetPasswordToken"
        const val IS_ADMIN_COL = "isAdmin"
        const val PROFILE_PICTURE_FILE_NAME_COL = "profilePictureFileName"
        const val PROFILE_PICTURE_CONTENT_TYPE_COL = "profilePictureContentType"
        const val PROFILE_PICTURE_FILE_SIZE_COL = "profilePictureFileSize"
        const val PROFILE_PICTURE_UPDATED_AT_COL = "profilePictureUpdatedAt"
        /**
         * The "avatar" column holds User.imageUrlPath, so the constant name, column name and
         * property name all differ.
         */
        const val PROFILE_PICTURE_IMAGE_COL = "avatar"
        const val ONBOARDED_COL = "onboarded"
        const val IMAGE_CACHE_PATH_COL = "imageCachePath"
        const val BETA_FEATURES_COL = "betaFeatures"
        const val PLAYGROUND_BANNED_COL = "playgroundBanned"
        const val LAB_BANNED_COL = "labBanned"
        const val RECOVERY_EMAIL_COL = "recoveryEmail"

        /**
         * Each statement adds one column to an existing table. Rows that already exist get NULL in
         * that column until they are written again.
         */
        const val UPGRADE_TABLE_ADD_BETA_FEATURES: String = "ALTER TABLE $TABLE_NAME ADD $BETA_FEATURES_COL INTEGER;"
        const val UPGRADE_TABLE_ADD_PLAYGROUND_BANNED: String = "ALTER TABLE $TABLE_NAME ADD $PLAYGROUND_BANNED_COL INTEGER;"
        const val UPGRADE_TABLE_ADD_LAB_BANNED: String = "ALTER TABLE $TABLE_NAME ADD $LAB_BANNED_COL INTEGER;"
        const val UPGRADE_TABLE_ADD_RECOVERY_EMAIL: String = "ALTER TABLE $TABLE_NAME ADD $RECOVERY_EMAIL_COL TEXT;"
        const val UPGRADE_TABLE_ADD_IMAGE_CACHE_PATH: String = "ALTER TABLE $TABLE_NAME ADD $IMAGE_CACHE_PATH_COL TEXT;"

    }

    class UserPutResolver : BasePutResolver<User>() {
        /**
         * Null flags are given fixed defaults before they are stored: public becomes true and
         * every other flag becomes false. For example, a User with public = null and disabled =
         * null is written with public true and disabled false.
         */
        override fun mapToContentValues(item: User): ContentValues {
            val values = ContentValues()
            values.put(ID_COL, item.id)
            values.put(USERID_COL, item.userId)
            putIfNotNull(values, USERNAME_COL, item.username)
            putIfNotNull(values, FIRSTNAME_COL, item.firstName)
            putIfNotNull(values, LASTNAME_COL, item.lastName)
            putIfNotNull(values, EMAIL_COL, item.email)
            putIfNotNull(values, STREET_1_COL, item.address1)
            putIfNotNull(values, STREET_2_COL, item.address2)
            putIfNotNull(values, CITY_COL, item.city)
            putIfNotNull(values, STATE_COL, item.state)
            putIfNotNull(values, ZIP_COL, item.zip)
            putIfNotNull(values, COUNTRY_COL, item.country)
            putIfNotNull(values, PHONE_COL, item.phone)
            putIfNotNull(values, TITLE_COL, item.title)
            putIfNotNull(values, BIO_COL, item.bio)
            putBoolean(values, PUBLIC_COL, item.public?: true) // Defaults to true
            putIfNotNull(values, RESET_CODE_COL, item.resetCode)
            putIfNotNull(values, LAST_LOGGED_IN_IP_COL, item.lastLoggedInIP)
            putIfNotNull(values, LAST_LOGGED_IN_USER_AGENT_COL, item.lastLoggedInUserAgent)
            putInteger(values, REMOTE_TESTER_ID_COL, item.remoteTesterId)
            putBoolean(values, DISABLED_COL, item.disabled?: false)
            putInteger(values, XP_COL, item.xp)
            putInteger(values, GEM_COUNT_COL, item.gemCount)
            putIfNotNull(values, LINKEDIN_PROFILE_ID_COL, item.linkedInProfileId)
            putIfNotNull(values, RESET_PASSWORD_TOKEN_COL, item.resetPasswordToken)
            putBoolean(values, IS_ADMIN_COL, item.isAdmin?: false)
            putIfNotNull(values, PROFILE_PICTURE_FILE_NAME_COL, item.profilePictureFileName)
            putIfNotNull(values, PROFILE_PICTURE_CONTENT_TYPE_COL, item.profilePictureContentType)
            putInteger(values, PROFILE_PICTURE_FILE_SIZE_COL, item.profilePictureFileSize)
            putIfNotNull(values, PROFILE_PICTURE_IMAGE_COL, item.imageUrlPath)
            putBoolean(values, ONBOARDED_COL, item.onboarded?: false)
            putBoolean(values, BETA_FEATURES_COL, item.betaFeatures?: false)
            putBoolean(values, PLAYGROUND_BANNED_COL, item.playgroundBanned?: false)
            putBoolean(values, LAB_BANNED_COL, item.labBanned?: false)
            putIfNotNull(values, RECOVERY_EMAIL_COL, item.recoveryEmail)
            return values
        }

        /**
         * The insert names only the table, so the row content comes entirely from
         * mapToContentValues.
         */
        override fun mapToInsertQuery(item: User): InsertQuery {
            return InsertQuery.builder().table(TABLE_NAME).build()
        }

        /**
         * The update matches on userid, not id. Every row that shares the item's userid gets the
         * new values.
         */
        override fun mapToUpdateQuery(item: User): UpdateQuery {
            return UpdateQuery.builder().table(TABLE_NAME).where("$USERID_COL = ?").whereArgs(item.userId).build()
        }
    }

    class UserGetResolver : DefaultGetResolver<User>() {
        /**
         * Columns are read by name, and the mapping mirrors mapToContentValues one column at a
         * time. Adding a field means changing this method, mapToContentValues and createTableQuery
         * together.
         */
        override fun mapFromCursor(db: StorIOSQLite, cursor: Cursor) = User(
                userId = getString(cursor, USERID_COL),
                firstName = getString(cursor, FIRSTNAME_COL),
                lastName = getString(cursor, LASTNAME_COL),
                email = getString(cursor, EMAIL_COL),
                username = getString(cursor, USERNAME_COL),
                address1 = getString(cursor, STREET_1_COL),
                address2 = getString(cursor, STREET_2_COL),
                city = getString(cursor, CITY_COL),
                state = getString(cursor, STATE_COL),
                zip = getString(cursor, ZIP_COL),
                country = getString(cursor, COUNTRY_COL),
                phone = getString(cursor, PHONE_COL),
                title = getString(cursor, TITLE_COL),
                bio = getString(cursor, BIO_COL),
                public = getBoolean(cursor, PUBLIC_COL),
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
                onboarded = getBoolean(cursor, ONBOARDED_COL),
                betaFeatures = getBoolean(cursor, BETA_FEATURES_COL),
                playgroundBanned = getBoolean(cursor, PLAYGROUND_BANNED_COL),
                labBanned = getBoolean(cursor, LAB_BANNED_COL),
                recoveryEmail = getString(cursor, RECOVERY_EMAIL_COL),
                id = getInt(cursor, ID_COL)
                )
    }

    /**
     * The delete uses the same userid key as the update, so it removes every row with that userid.
     */
    class UserDeleteResolver : DefaultDeleteResolver<User>() {
        override fun mapToDeleteQuery(item: User): DeleteQuery {
            return DeleteQuery.builder().table(TABLE_NAME).where("$USERID_COL = ?").whereArgs(item.userId).build()
        }
    }

    /**
     * The version checks are separate if-blocks tested in ascending order, so an old database
     * passes through each block it qualifies for. A database at version 10 runs the copy step,
     * then two drop-and-recreate steps, then the column additions. A database at version 50
     * recreates the table at the 54 check and then runs the 62 block. A database at version 60
     * runs only the 62 block.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 15) {
            try {
                // Renaming first keeps the old rows readable while a new table is created under
                // the original name.
                db.execSQL("ALTER TABLE $TABLE_NAME RENAME TO user2")
                db.execSQL(createTableQuery(newVersion))
                // Only six columns are copied from the old table, and disabled, isAdmin and
                // onboarded are set to 0 instead of being read from it.
                db.execSQL("INSERT INTO $TABLE_NAME (userid, email, lastName, firstName, username, avatar, disabled, isAdmin, onboarded) " +
                        "SELECT userid, email, lastName, firstName, username, avatar, 0, 0, 0 FROM user2")
                // The renamed copy is dropped only after the INSERT has finished without an
                // exception.
                db.execSQL("DROP TABLE user2")
            } catch(e: Throwable) {
                // Migration failed: recreate the table and remove the stored auth tokens
                db.execSQL("DROP TABLE IF EXISTS user")
                // Both names are dropped because the failure may happen before or after the
                // rename, which leaves either table in place.
                db.execSQL("DROP TABLE IF EXISTS user2")
                db.execSQL(createTableQuery(newVersion))
                try {
                    // Deletes params rows whose code matches any of the listed token types. The
                    // codes are written into the SQL text as literals, not passed as bound
                    // arguments.
                    db.execSQL("DELETE FROM params " +
                            "WHERE (code = ${ParameterType.OAuthAccessToken.code})OR " +
                            "(code = ${ParameterType.OAuthRefreshToken.code})OR " +
                            "(code = ${ParameterType.OAuthAccessTokenExpiration.code})OR " +
                            "(code = ${ParameterType.NewAuthIdToken.code})OR " +
                            "(code = ${ParameterType.NewAuthAccessToken.code})OR " +
                            "(code = ${ParameterType.NewAuthTokenType.code})OR " +
                            "(code = ${ParameterType.NewAuthRefreshToken.code})OR " +
                            "(code = ${ParameterType.NewAuthScope.code})OR " +
                            "(code = ${ParameterType.NewAuthExpiration.code})")
                } catch(e: Throwable) {
                    // An error while clearing the params rows is logged and swallowed, so the
                    // upgrade carries on to the later version checks.
                    Log.e("UserTableUpdate", e.message, e)
                }
            }
        }
        if (oldVersion < 30) {
            // Dropping and recreating discards every stored user row, because nothing is copied
            // into the new table.
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
        if (oldVersion < 54) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
        if (oldVersion < 62) {
            // add betaFeatures, playgroundBanned, labBanned, recoveryEmail
            try {
                // The ALTERs run one after another. If a later one throws, the earlier ones have
                // already been applied, and the catch block then drops the whole table.
                db.execSQL(UPGRADE_TABLE_ADD_BETA_FEATURES)
                db.execSQL(UPGRADE_TABLE_ADD_PLAYGROUND_BANNED)
                db.execSQL(UPGRADE_TABLE_ADD_LAB_BANNED)
                db.execSQL(UPGRADE_TABLE_ADD_RECOVERY_EMAIL)
            } catch (t: Throwable) {
                // Columns could not be added: recreate the table
                db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
                db.execSQL(createTableQuery(newVersion))
                // The exception is reported to Crashlytics only after the table has been
                // recreated, and it is not rethrown, so onUpgrade completes normally.
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(t)
            }
        }
    }

    /**
     * Joins user to params where params.value equals user.userid, keeping only the params row
     * whose code is LastKnownUserUUID; the code is quoted as a string literal in the SQL. When no
     * row matches, the method returns a new empty User() rather than null, so callers cannot use a
     * null check to detect that no user is known.
     */
    fun findLastKnownUser(): User {
        val query = RawQuery.builder()
                .query("SELECT A.* FROM user A " +
                        "JOIN params B ON A.userid = B.value " +
                        "WHERE B.code = '${ParameterType.LastKnownUserUUID.code}' LIMIT 1")
                .build()

        // LIMIT 1 in the query means the list holds at most one user.
        val list = rawQueryList(query)

        if (!list.isEmpty()) {
            return list[0]
        }

        return User()
    }

    /** The last known user, the one signed in on this device. */
    val currentUser: User get() = findLastKnownUser()

    /**
     * Same result as findById, which it calls directly.
     */
    fun getUserByUuid(uuid: String?): User? = findById(uuid)

    /**
     * A null or blank id returns null without running a query, so findById("  ") gives null.
     * Otherwise the first row whose userid matches is returned, or null if there is none.
     */
    fun findById(userId: String?): User? {
        if (userId == null || userId.isBlank())
            return null

        val query = Query.builder()
                .table(TABLE_NAME)
                .where("$USERID_COL = ?")
                .whereArgs(userId)
                .limit(1)
                .build()

        val result = queryList(query)

        return if (!result.isEmpty()) result[0] else null
    }

    override val tableName get() = TABLE_NAME

    /**
     * The version argument does not change the layout that is built here. userid is added with the
     * plain column call, while every other column uses a typed call. Some columns created here are
     * never mapped by the resolvers: lastLoggedInAt, createdAt, updatedAt, profilePictureUpdatedAt
     * and imageCachePath.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.tableBuilder().tableName(TABLE_NAME)
                .column(USERID_COL).intColumn(ID_COL).textColumn(USERNAME_COL).textColumn(FIRSTNAME_COL).textColumn(LASTNAME_COL).textColumn(EMAIL_COL)
                .textColumn(STREET_1_COL).textColumn(STREET_2_COL).textColumn(CITY_COL).textColumn(STATE_COL).textColumn(ZIP_COL).textColumn(COUNTRY_COL).textColumn(PHONE_COL)
                .textColumn(TITLE_COL).textColumn(BIO_COL).booleanColumn(PUBLIC_COL).textColumn(RESET_CODE_COL).textColumn(LAST_LOGGED_IN_AT_COL).textColumn(LAST_LOGGED_IN_IP_COL)
                .textColumn(LAST_LOGGED_IN_USER_AGENT_COL).intColumn(REMOTE_TESTER_ID_COL).booleanColumn(DISABLED_COL).intColumn(XP_COL)
                .textColumn(CREATED_AT_COL).textColumn(UPDATED_AT_COL).intColumn(GEM_COUNT_COL)
                .textColumn(LINKEDIN_PROFILE_ID_COL).textColumn(RESET_PASSWORD_TOKEN_COL).booleanColumn(IS_ADMIN_COL)
                .textColumn(PROFILE_PICTURE_FILE_NAME_COL).textColumn(PROFILE_PICTURE_CONTENT_TYPE_COL).textColumn(PROFILE_PICTURE_FILE_SIZE_COL)
                .textColumn(PROFILE_PICTURE_UPDATED_AT_COL).textColumn(PROFILE_PICTURE_IMAGE_COL).booleanColumn(ONBOARDED_COL).textColumn(IMAGE_CACHE_PATH_COL)
                .booleanColumn(BETA_FEATURES_COL).booleanColumn(PLAYGROUND_BANNED_COL).booleanColumn(LAB_BANNED_COL).textColumn(RECOVERY_EMAIL_COL)
                .build()
    }



}
