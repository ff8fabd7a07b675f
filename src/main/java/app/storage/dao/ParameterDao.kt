/*
 * Stores parameters as rows of a table keyed by their code string, through a StorIO-backed BaseDao
 * wired with three nested resolvers. ParameterPutResolver turns a parameter into column values and
 * an update keyed by code. ParameterGetResolver rebuilds a parameter from a row by resolving its
 * code with the injected ParameterConverter. ParameterDeleteResolver removes the row with the same
 * code. getOrCreate sits on top: it reads one row by code and, when none exists, writes a default
 * parameter and returns it, while the companion constants supply the table and column names to all
 * of these.
 */
package app.storage.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.tables.getString
import com.branera.core.model.CoreParameter
import com.branera.core.model.param.BaseParameter
import com.branera.core.model.param.ParameterConverter
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated("Replaced with db2 Daos that use SqlCipher")
class ParameterDao(parameterConverter: ParameterConverter, storIO: StorIOSQLite) :
    BaseDao<BaseParameter<*>>(
        storIO,
        BaseParameter::class.java,
        ParameterPutResolver(),
        ParameterGetResolver(parameterConverter),
        ParameterDeleteResolver()
    ) {
    /**
     * Handed to BaseDao so its shared queries target the same table the resolvers read and write.
     */
    override val tableName: String = TABLE_NAME

    override fun createTableQuery(version: Int): String {
        return Schema.tableBuilder()
            .tableName(TABLE_NAME)
            .textPrimaryKey(CODE_COL)
            .textColumn(VALUE_COL)
            .textColumn(VALUE_DATATYPE_COL)
            .build()
    }

    /**
     * Left empty, so a schema version change keeps this table and its rows as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Looks up the row whose code equals appParameterType.code. With no match it builds a
     * parameter from defaultValue (an empty string unless the caller passes one), stores it and
     * returns that same instance, so later calls with the same type find the stored row.
     */
    fun getOrCreate(appParameterType: CoreParameter, defaultValue: String? = ""): BaseParameter<*> {
        val query = Query.builder()
            .table(tableName)
            .where("$CODE_COL = ?")
            .whereArgs(appParameterType.code)
            .limit(1).build()
        val appParameterList = queryList(query)
        return if (appParameterList.isNotEmpty()) {
            appParameterList.get(0)
        } else {
            val newParam = BaseParameter.createParameter(appParameterType, defaultValue)
            insertOrUpdate(newParam)
            newParam
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class ParameterPutResolver : DefaultPutResolver<BaseParameter<*>>() {
        /**
         * Only the table is needed: StorIO's default put first runs the code-keyed update below
         * and inserts the content values only when that update touches no row.
         */
        override fun mapToInsertQuery(parameter: BaseParameter<*>): InsertQuery {
            return InsertQuery.builder()
                .table(TABLE_NAME)
                .build()
        }

        override fun mapToUpdateQuery(parameter: BaseParameter<*>): UpdateQuery {
            return UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$CODE_COL = ?")
                .whereArgs(parameter.code.code)
                .build()
        }

        override fun mapToContentValues(parameter: BaseParameter<*>): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(CODE_COL, parameter.code.code)
            // A null value is stored as an empty string, so reading the row back gives "" rather
            // than null.
            contentValues.put(VALUE_COL, parameter.value?.toString() ?: "")
            contentValues.put(VALUE_DATATYPE_COL, parameter.valueType)
            return contentValues
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class ParameterGetResolver(val parameterConverter: ParameterConverter) :
        DefaultGetResolver<BaseParameter<*>>() {

        override fun mapFromCursor(
            storIOSQLite: StorIOSQLite,
            cursor: Cursor
        ): BaseParameter<*> {
            val code = getString(cursor, CODE_COL)
            val value = getString(cursor, VALUE_COL)

            // The !! throws if the code column is null; the converter maps the stored code string
            // back to a parameter type.
            val fromCode = parameterConverter.getFromCode(code!!)

            // Only code and value are read here; the datatype column written by
            // ParameterPutResolver is not used when rebuilding.
            return BaseParameter.createParameter(fromCode, value)
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class ParameterDeleteResolver() : DefaultDeleteResolver<BaseParameter<*>>() {
        /**
         * Deletes by code alone, so the row removed is whichever one holds that code, regardless
         * of its value.
         */
        override fun mapToDeleteQuery(org: BaseParameter<*>): DeleteQuery {
            return DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$CODE_COL = ?")
                .whereArgs(org.code.code)
                .build()
        }
    }

    companion object {
        const val TABLE_NAME = "params"
        const val CODE_COL = "code"
        const val VALUE_COL = "value"
        const val VALUE_DATATYPE_COL = "valueDatatype"
    }

}
