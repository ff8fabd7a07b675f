/*
 * Clears encrypted storage files and, when queueing is not allowed, every given table except
 * parameter tables.
 */
package app.sync

import app.logging.Logger
import app.storage.tables.ParameterTable
import app.storage.tables.SqliteTable
import app.util.StoragePath
import com.branera.core.CoreApplication

class DatabaseCleaner(private val logger: Logger, private val databasesToClear: Collection<SqliteTable<*>>?) {

    /**
     * When shouldAllowQueue is true, no table is cleared. A null collection skips the table step
     * entirely.
     */
    fun clearDatabases(shouldAllowQueue: Boolean) {
        // StoragePath receives the inverted flag.
        StoragePath.clearCryptFiles(CoreApplication.getInstance(), shouldAllowQueue.not(), logger)
        databasesToClear?.forEach {
            // Parameter tables are kept
            if (!shouldAllowQueue && it !is ParameterTable) {
                it.clearAll()
            }
        }
    }
}
