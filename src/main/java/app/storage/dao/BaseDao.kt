/*
 * Lets a legacy table serve the Table interface through BaseTable's shared reads and writes:
 * onCreate runs the table's own CREATE statement on a plain Android SQLiteDatabase, reset empties
 * the table through clearAll, and getCommands defaults to every row.
 */
package app.storage.dao

import android.database.sqlite.SQLiteDatabase
import app.storage.tables.BaseTable
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.GetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.PutResolver
import com.pushtorefresh.storio3.sqlite.queries.Query

/**
 * A table of the legacy (plain SQLite) database: the reads and writes of BaseTable, created and
 * upgraded through LegacyStorIOHelper.
 */
@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
abstract class BaseDao<M>(
    storIOSQLite: StorIOSQLite,
    modelClass: Class<M>,
    putResolver: PutResolver<M>,
    getResolver: GetResolver<M>,
    deleteResolver: DeleteResolver<M>
) : BaseTable<M>(storIOSQLite, modelClass, putResolver, getResolver, deleteResolver), Table<M> {

    /**
     * The statement is the one BaseTable.createTable runs, picked by the database's version, but
     * it runs on the Android database rather than the SqlCipher one.
     */
    override fun onCreate(db: SQLiteDatabase) = db.execSQL(createTableQuery(db.version))

    override fun reset() = clearAll()

    fun getByQuery(query: Query) = query(query)

    open fun getCommands(): List<M> = getAll()
}
