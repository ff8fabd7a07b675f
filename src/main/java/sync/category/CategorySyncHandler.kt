/*
 * Replaces the stored categories with a streamed list: the parser is turned into an iterator of
 * Category objects, the table is cleared, and each element is upserted in turn; any exception is
 * recorded on the SyncResult instead of propagating.
 */
package sync.category

import app.parsing.handler.ParsingHandler
import app.storage.tables.CategoryTable
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.branera.core.model.Category

class CategorySyncHandler(private val categoryDao: CategoryTable) : ParsingHandler {
    override fun onStart() {
        // NO-OP
    }

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        try {
            // The iterator is created before clearAll, so a failure here leaves existing rows
            // untouched; a failure during iteration leaves only the categories inserted so far.
            val categoryIterator = parser.readValuesAs(Category::class.java)

            categoryDao.clearAll()

            while (categoryIterator.hasNext()) {
                val category = categoryIterator.next()
                categoryDao.insertOrUpdate(category)
            }
        } catch (ex: Exception) {
            syncResult.setError(ex)
        }
    }

    override fun onFinish() {
        // NO-OP
    }
}
