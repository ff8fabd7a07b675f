/*
 * Runs the StorIO operations of one model type, each through the put, get or delete resolver given
 * at construction, and blocks the calling thread until the database answers. Most of the other
 * methods are aliases that call query, insertAll or delete, so a change to one of those reaches
 * all of its aliases.
 */
package app.storage.tables

import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.GetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.PutResolver
import com.pushtorefresh.storio3.sqlite.operations.put.PutResults
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.RawQuery
import net.sqlcipher.database.SQLiteDatabase

/**
 * One table of model M stored through StorIO with the table's own resolvers. A table gives its
 * name, its CREATE TABLE statement for a database version and its upgrade steps; the reads and
 * writes are here.
 */
abstract class BaseTable<M>(
    val storIOSQLite: StorIOSQLite,
    private val modelClass: Class<M>,
    private val putResolver: PutResolver<M>,
    private val getResolver: GetResolver<M>,
    private val deleteResolver: DeleteResolver<M>
) : SqliteTable<M> {

    abstract fun createTableQuery(version: Int): String

    /**
     * The statement is chosen by the database's current version, so a table can give a different
     * schema for each version.
     */
    override fun createTable(db: SQLiteDatabase) = db.execSQL(createTableQuery(db.version))

    /** No upgrade steps unless the table gives them. */
    override fun onUpgrade(db: SQLiteDatabase, previousVersion: Int, newVersion: Int) {}

    fun storIOSQLite(): StorIOSQLite = storIOSQLite

    /**
     * The put resolver decides whether the row is inserted or updated.
     */
    override fun insertOrUpdate(item: M): PutResult =
        storIOSQLite.put().`object`(item).withPutResolver(putResolver).prepare().executeAsBlocking()

    fun insertAll(items: Collection<M>): PutResults<M> =
        storIOSQLite.put().objects(items).withPutResolver(putResolver).prepare().executeAsBlocking()

    fun putAll(items: Collection<M>) = insertAll(items)

    override fun delete(item: M) {
        storIOSQLite.delete().`object`(item).withDeleteResolver(deleteResolver).prepare().executeAsBlocking()
    }

    /**
     * Deletes by query without the delete resolver, so every row the query matches is removed.
     */
    fun delete(query: DeleteQuery) = storIOSQLite.delete().byQuery(query).prepare().executeAsBlocking()

    fun executeDelete(query: DeleteQuery) = delete(query)

    override fun clearAll() {
        // The query names only the table and has no where clause, so every row is removed.
        delete(DeleteQuery.builder().table(tableName).build())
    }

    /**
     * A null result becomes an empty list, so callers never get null.
     */
    fun query(query: Query): List<M> =
        storIOSQLite.get().listOfObjects(modelClass).withQuery(query).withGetResolver(getResolver).prepare().executeAsBlocking() ?: emptyList()

    fun queryAll(query: Query) = query(query)
    fun queryList(query: Query) = query(query)
    fun getList(query: Query) = query(query)
    fun getItems(query: Query) = query(query)
    fun getObjects(query: Query) = query(query)
    open fun getAll(query: Query) = query(query)

    /** Every row of the table. */
    open fun getAll(): List<M> = query(Query.builder().table(tableName).build())

    /**
     * Returns every row unless a table overrides it.
     */
    open fun getPendingCommands(): List<M> = getAll()

    fun rawQuery(query: RawQuery): List<M> =
        storIOSQLite.get().listOfObjects(modelClass).withQuery(query).withGetResolver(getResolver).prepare().executeAsBlocking() ?: emptyList()

    fun rawQueryList(query: RawQuery) = rawQuery(query)

    /**
     * Counts the matching rows without reading them through the get resolver; the result is
     * nullable as StorIO returns it.
     */
    fun getCount(query: Query): Int? = storIOSQLite.get().numberOfResults().withQuery(query).prepare().executeAsBlocking()

    /**
     * Runs the SQL directly on the low-level database, with no resolver and no rows returned.
     */
    fun executeRawQuery(query: RawQuery) = storIOSQLite.lowLevel().executeSQL(query)
}
