/*
 * Stores UserSkill rows that link a user to a skill type and a skill level by id. BaseTable is
 * given three nested resolvers. The put resolver flattens the object into ContentValues, taking
 * the ids from embedded SkillType or SkillLevel objects when those are present. The get resolver
 * rebuilds an object that holds only those ids, not the related objects. Besides id lookup,
 * findByUserId returns every row stored for one user. The schema, the queries and the resolvers
 * all draw their column names from the companion object.
 */
package app.db.skills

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
import com.branera.core.model.profile.skills.SkillDuration
import com.branera.core.model.profile.skills.UserSkill
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import app.storage.tables.getString

class UserSkillTable(storIO: StorIOSQLite) : BaseTable<UserSkill>(storIO, UserSkill::class.java, UserSkillPutResolver(), UserSkillGetResolver(), UserSkillDeleteResolver()) {
    override val tableName: String = TABLE_NAME

    /**
     * Databases older than schema 33 lose this table's rows through the drop and recreate. From 33
     * upward nothing is changed.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 33) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(tableName)
                .column(ID_COL)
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
     * A null id returns null without a query. Otherwise the query returns at most one row, and no
     * match gives null.
     */
    fun findById(id: String?): UserSkill? {
        if (id != null) {
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(id)
                    .limit(1)
                    .build()

            val results = getAll(query)
            return results.firstOrNull()
        }
        return null
    }

    /**
     * All rows for the user are returned, with no limit. Rows whose deletedAt is set are included,
     * because the filter is on userId only. A null userId returns an empty list.
     */
    fun findByUserId(userId: String?): List<UserSkill> {
        if (userId != null) {
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where("$USER_ID_COL = ?")
                    .whereArgs(userId)
                    .build()

            return getAll(query)
        }
        return emptyList()
    }

    class UserSkillPutResolver : BasePutResolver<UserSkill>() {
        override fun mapToContentValues(userSkill: UserSkill): ContentValues {
            val values = ContentValues()
            values.put(ID_COL, userSkill.id)
            // userId is put even when null, unlike the optional fields that follow.
            values.put(USER_ID_COL, userSkill.userId)
            // The duration is stored as its jsonValue text, and the get resolver turns it back
            // with getFromJsonValue.
            putIfNotNull(values, DURATION_COL, userSkill.duration?.jsonValue)
            putIfNotNull(values, CREATED_AT_COL, userSkill.createdAt?.toString())
            putIfNotNull(values, UPDATED_AT_COL, userSkill.updatedAt?.toString())
            // deletedAt is always written, so a null value sets the column to NULL on update.
            values.put(DELETED_AT_COL, userSkill.deletedAt?.toString())
            putIfNotNull(values, URL_COL, userSkill.url)
            // The embedded object's id wins over the plain id field. For example, a skillType with
            // id "a" and a skillTypeId of "b" stores "a".
            putIfNotNull(values, SKILL_TYPE_ID_COL, userSkill.skillType?.id ?: userSkill.skillTypeId)
            // Skill level ids follow the same rule: skillLevel?.id is used first, and skillLevelId
            // only when the object or its id is null.
            putIfNotNull(values, SKILL_LEVEL_ID_COL, userSkill.skillLevel?.id ?: userSkill.skillLevelId)

            return values
        }

        /**
         * Only the table is named here; the columns come from mapToContentValues.
         */
        override fun mapToInsertQuery(userSkill: UserSkill): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        override fun mapToUpdateQuery(userSkill: UserSkill): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(userSkill.id)
                    .build()
        }
    }

    /**
     * The first seven arguments are positional and must match the UserSkill constructor order. The
     * two ids are passed by name. The skillType and skillLevel objects are not loaded here; only
     * their ids are set.
     */
    class UserSkillGetResolver : BaseGetResolver<UserSkill>() {
        override fun mapFromCursor(storIO: StorIOSQLite, cursor: Cursor): UserSkill {
            return UserSkill(
                    getString(cursor, ID_COL),
                    getString(cursor, USER_ID_COL),
                    SkillDuration.getFromJsonValue(getString(cursor, DURATION_COL) ?: ""),
                    parseDateTime(getString(cursor, CREATED_AT_COL)),
                    parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    parseDateTime(getString(cursor, DELETED_AT_COL)),
                    getString(cursor, URL_COL),
                    skillTypeId = getString(cursor, SKILL_TYPE_ID_COL),
                    skillLevelId = getString(cursor, SKILL_LEVEL_ID_COL))
        }
    }

    /**
     * The row is deleted by the object's id alone.
     */
    class UserSkillDeleteResolver : BaseDeleteResolver<UserSkill>() {
        override fun mapToDeleteQuery(userSkill: UserSkill): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(userSkill.id)
                    .build()
        }
    }

    /**
     * These names double as SQL identifiers and ContentValues keys. skillTypeId and skillLevelId
     * hold the ids of rows kept in the skill type and skill level tables.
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
}
