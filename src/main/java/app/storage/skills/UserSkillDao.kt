/*
 * Persists UserSkill records in a SQLite table through StorIO. BaseDao gets a put, a get and a
 * delete resolver that all use the companion constants. The skill type and level are stored only
 * as id columns: the writer takes each id from the nested object when there is one, and the reader
 * fills only the id fields. Duration is stored as its jsonValue text and mapped back with
 * SkillDuration.getFromJsonValue. The update and delete queries both match on id.
 */
package app.storage.skills

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.dao.LegacyDeleteResolver
import app.storage.tables.getString
import com.branera.core.model.profile.skills.SkillDuration
import com.branera.core.model.profile.skills.UserSkill
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated("Replaced with db2 Daos that use SqlCipher")
class UserSkillDao(storIO: StorIOSQLite) : BaseDao<UserSkill>(storIO, UserSkill::class.java, UserSkillPutResolver(), UserSkillGetResolver(), UserSkillDeleteResolver()) {
    override val tableName: String = TABLE_NAME

    /**
     * Upgrading from version 20 to 40 drops the table, with its rows, and rebuilds it from
     * createTableQuery(40). Upgrading from 33 or later leaves it untouched.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Tables from before schema version 33 are dropped and recreated
        if (oldVersion < 33) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument does not alter the columns: an id column plus eight text columns.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .idColumn(ID_COL)
                .textColumn(USER_ID_COL)
                .textColumn(DURATION_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .textColumn(DELETED_AT_COL)
                .textColumn(URL_COL)
                .textColumn(SKILL_TYPE_ID_COL)
                .textColumn(SKILL_LEVEL_ID_COL)
                .build()
    }

    /**
     * The schema and all three resolvers share these names, so a rename reaches each of them.
     * Tables already on disk keep their old columns unless onUpgrade rebuilds them.
     */
    companion object {
        const val TABLE_NAME = "userskills"
        const val ID_COL = "id"
        const val USER_ID_COL = "userId"
        const val DURATION_COL = "duration"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val URL_COL = "url"
        const val SKILL_TYPE_ID_COL = "skillTypeId"
        const val SKILL_LEVEL_ID_COL = "skillLevelId"

    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class UserSkillPutResolver : ContentValuesPutResolver<UserSkill>() {

        override fun mapToContentValues(`object`: UserSkill): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(ID_COL, `object`.id)
            // userId and deletedAt use ContentValues.put directly, so a null value there is stored
            // as an explicit null.
            contentValues.put(USER_ID_COL, `object`.userId)
            // The stored text is the duration's jsonValue, which the reader turns back through
            // getFromJsonValue.
            putString(contentValues, DURATION_COL, `object`.duration?.jsonValue)
            putString(contentValues, CREATED_AT_COL, `object`.createdAt?.toString())
            putString(contentValues, UPDATED_AT_COL, `object`.updatedAt?.toString())
            contentValues.put(DELETED_AT_COL, `object`.deletedAt?.toString())
            putString(contentValues, URL_COL, `object`.url)
            // The nested skill's id wins over the stored id
            putString(contentValues, SKILL_TYPE_ID_COL, `object`.skillType?.id ?: `object`.skillTypeId)
            // For example, if skillLevel.id is "x" and skillLevelId is "y", the column gets "x";
            // if skillLevel is null, it gets "y".
            putString(contentValues, SKILL_LEVEL_ID_COL, `object`.skillLevel?.id ?: `object`.skillLevelId)

            return contentValues
        }

        /**
         * Names only the table; the row's values come from mapToContentValues.
         */
        override fun mapToInsertQuery(`object`: UserSkill): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * The update is matched on the id column, with the id bound as an argument.
         */
        override fun mapToUpdateQuery(`object`: UserSkill): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(`object`.id)
                    .build()
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class UserSkillGetResolver : DateTimeGetResolver<UserSkill>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): UserSkill {
            return UserSkill(
                    id = getString(cursor, ID_COL),
                    userId = getString(cursor, USER_ID_COL),
                    duration = SkillDuration.getFromJsonValue(getString(cursor, DURATION_COL) ?: ""),
                    createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                    updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL)),
                    url = getString(cursor, URL_COL),
                    skillTypeId = getString(cursor, SKILL_TYPE_ID_COL),
                    skillLevelId = getString(cursor, SKILL_LEVEL_ID_COL)
            )
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class UserSkillDeleteResolver : LegacyDeleteResolver<UserSkill>() {
        /**
         * Deletes by id alone, whatever the row's other columns hold.
         */
        override fun mapToDeleteQuery(`object`: UserSkill): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(`object`.id)
                    .build()
        }
    }
}
