package app.sync.trainings

import android.util.Log
import app.logging.Logger
import app.parsing.handler.ParsingHandler
import app.sync.SyncResult
import app.training.db.TrainingTypeTable
import com.fasterxml.jackson.core.JsonParser
import com.branera.core.model.profile.trainings.TrainingType

/**
 * Handle updating training types from the sync datastream
 *
 */
class TrainingTypeHandler(private val logger: Logger, private val trainingTypeDao: TrainingTypeTable): ParsingHandler
{
    // Ids of stored types not yet seen in this sync; whatever is still listed at onFinish is
    // deleted.
    private val currentTypesById = mutableListOf<String>()

    override fun onFinish()
    {
        // delete any types that remain (this means they weren't updated and are no longer valid)
        currentTypesById.forEach { trainingTypeDao.deleteById(it) }
    }

    override fun onStart()
    {
        // Cleared first so ids left over from an earlier pass cannot cause deletions in this one.
        currentTypesById.clear()
        val typeIterator = trainingTypeDao.getAll().iterator()
        while(typeIterator.hasNext())
        {
            typeIterator.next().id?.let { currentTypesById.add(it) }
        }
    }

    override fun handle(syncResult: SyncResult, parser: JsonParser)
    {
        // every type received is stored and no longer marked for deletion
        try
        {
            for(type in parser.readValuesAs(TrainingType::class.java))
            {
                // Types without an id are neither stored nor unmarked.
                type.id?.let {
                    trainingTypeDao.insertOrUpdate(type)
                    currentTypesById.remove(it)
                }
            }
        } catch (ex: Exception)
        {
            logger.logError(TrainingTypeHandler::class.java.simpleName, ex, Log.getStackTraceString(ex))
            syncResult.setError(ex)
            // the stream was not fully read, so absence cannot be trusted; keep every stored type
            currentTypesById.clear()
        }

    }
}
