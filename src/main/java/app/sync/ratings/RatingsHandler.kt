/*
 * Reads a stream of CoreRatings values from the sync JSON parser and upserts each one into the
 * ratings table. Its start and finish hooks do nothing.
 */
package app.sync.ratings

import app.parsing.handler.ParsingHandler
import app.storage.tables.RatingsTable
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.branera.core.model.ratings.CoreRatings

class RatingsHandler(private val ratingsDao: RatingsTable) : ParsingHandler {
    override fun onStart() {
        // nothing to do here
    }

    override fun onFinish() {
        // nothing to do here
    }

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        try {
            for (ratings in parser.readValuesAs(CoreRatings::class.java)) {
                ratingsDao.insertOrUpdate(ratings)
            }
        } catch (ex: Exception) {
            syncResult.setError(ex)
        }
    }
}
