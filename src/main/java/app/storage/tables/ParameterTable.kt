/*
 * Stores typed parameters as rows keyed by their parameter code, each holding the value as text
 * and its value type. Writes go through ParameterPutResolver, which turns a parameter into a code,
 * value and type row and targets an existing row by code. Reads go through ParameterGetResolver,
 * which rebuilds the parameter from its code, via the ParameterConverter, and from the stored
 * text; deletes also match by code. get is the main entry point and seeds a missing parameter with
 * a default, so after its first call for a code a row for that code exists.
 */
package app.storage.tables

import android.content.ContentValues
import app.storage.storio.Schema
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import com.branera.core.model.CoreParameter
import com.branera.core.model.param.BaseParameter
import com.branera.core.model.param.ParameterConverter
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class ParameterTable(parameterConverter: ParameterConverter, storIO: StorIOSQLite) :
        BaseTable<BaseParameter<*>>(storIO, BaseParameter::class.java, ParameterPutResolver(), ParameterGetResolver(parameterConverter), ParameterDeleteResolver()) {

    /**
     * No schema change is applied for any version step; the table keeps the columns it was created
     * with.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    override fun createTableQuery(version: Int): String {
        // The code column identifies a parameter; get and every resolver's where clause select on
        // it.
        val table = Schema.newTable().tableName(TABLE_NAME).column(CODE_COL).textColumn(VALUE_COL).textColumn(VALUE_DATATYPE_COL)
        return table.build()
    }

    // Returns the stored parameter, or stores and returns a new one built from the default value.
    fun get(appParameterType: CoreParameter, defaultValue: String? = ""): BaseParameter<*> {
        var parameter: BaseParameter<*>? = null
        val selectQueryBuilder = Query.builder().table(tableName)
        selectQueryBuilder.where("$CODE_COL = ?")
        selectQueryBuilder.whereArgs(appParameterType.code)
        // Only the first matching row is used; a second row with the same code would be ignored
        // here.
        selectQueryBuilder.limit(1)
        val result = queryList(selectQueryBuilder.build())
        if (result.isNotEmpty()) {
            parameter = result[0]
        } else {
            parameter = BaseParameter.createParameter(appParameterType, defaultValue)
            // Persisting the default means the next call for the same code finds this row and
            // ignores the default it passes: a first call with "5" stores "5", and a later call
            // with "7" still returns the parameter built from "5".
            insertOrUpdate(parameter)
        }
        return parameter
    }

    override val tableName: String = TABLE_NAME

    class ParameterPutResolver : DefaultPutResolver<BaseParameter<*>>() {

        override fun mapToInsertQuery(entity: BaseParameter<*>): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        override fun mapToContentValues(parameter: BaseParameter<*>): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(CODE_COL, parameter.code.code)
            // A null value is stored as an empty string, so after a reload the parameter is
            // rebuilt from "" rather than from null.
            val value = parameter.value?.toString() ?: ""
            contentValues.put(VALUE_COL, value)
            contentValues.put(VALUE_DATATYPE_COL, parameter.valueType)
            return contentValues
        }


        override fun mapToUpdateQuery(entity: BaseParameter<*>): UpdateQuery {
            val updateQueryBuilder = UpdateQuery.builder().table(TABLE_NAME)
            updateQueryBuilder.where("$CODE_COL = ?")
            updateQueryBuilder.whereArgs(entity.code.code)
            return updateQueryBuilder.build()
        }

    }

    class ParameterGetResolver(val parameterConverter: ParameterConverter) : DefaultGetResolver<BaseParameter<*>>() {

        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): BaseParameter<*> {
            val code = getString(cursor, CODE_COL)
            // Fails with a NullPointerException when a row has a null code.
            val appParameterType = parameterConverter.getFromCode(code!!)
            val value = getString(cursor, VALUE_COL)
            return BaseParameter.createParameter(appParameterType, value)
        }
    }

    class ParameterDeleteResolver : DefaultDeleteResolver<BaseParameter<*>>() {

        override fun mapToDeleteQuery(parameter: BaseParameter<*>): DeleteQuery {
            val deleteQueryBuilder = DeleteQuery.builder().table(TABLE_NAME)
            deleteQueryBuilder.where("$CODE_COL = ?")
            deleteQueryBuilder.whereArgs(parameter.code.code)
            return deleteQueryBuilder.build()
        }

    }

    companion object {
        const val TABLE_NAME = "params"
        const val CODE_COL = "code"
        const val VALUE_COL = "value"
        const val VALUE_DATATYPE_COL = "valueDatatype"
    }
}
