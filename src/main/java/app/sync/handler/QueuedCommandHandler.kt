/*
 * Turns stored queued-command records into runnable sync command objects by reflection, and writes
 * commands back to storage. loadPendingCommands reads pending records and passes them to
 * toSyncHandlers. That method deletes records past the retry limit, stores the rest again and
 * builds each one with createSyncHandler. saveSyncHandler and removeSyncHandler go the other way:
 * they serialize a command with the shared ObjectMapper before inserting or deleting its record.
 */
package app.sync.handler

import app.logging.Logger
import app.storage.tables.QueuedCommandTable
import app.storage.tables.TableRegistry
import app.sync.command.QueueableSyncCommand
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.QueuedCommand

class QueuedCommandHandler(private val queuedCommandDao: QueuedCommandTable,
                           private val daoCache: TableRegistry,
                           private val objectMapper: ObjectMapper,
                           private val logger: Logger) {
    companion object {
        internal val TAG = QueuedCommandHandler::class.java.simpleName
    }

    /**
     * Process stored QueuedCommand models. Convert given models into SyncHandlers
     */
    fun loadPendingCommands(): List<QueueableSyncCommand> {
        return toSyncHandlers(queuedCommandDao.getPendingCommands())
    }

    /**
     * Convert given QueuedCommands into SyncHandlers, deleting those that exceeded the
     * execution threshold
     */
    fun toSyncHandlers(queuedList: List<QueuedCommand>?): List<QueueableSyncCommand> {
        val syncHandlers = arrayListOf<QueueableSyncCommand>()

        queuedList?.forEach{
            // A record is deleted only when both hold: it has run at least 3 times, and its
            // creation time plus 2 days is not after now. For example, 5 runs with a record made 1
            // day ago is kept, and 2 runs with a record made a week ago is also kept.
            if (it.executionCount >= 3 && !it.processCreationDateTime.plusDays(2).isAfterNow()) {
                logger.logInfo(TAG, "Removing QueuedCommand due to exceeding execution threshold: " + it.syncHandlerClassName)
                queuedCommandDao.delete(it)
            } else {
                // The record is stored before building; if building throws, createSyncHandler
                // deletes it again.
                queuedCommandDao.insertOrUpdate(it)
                val syncHandler = createSyncHandler(it)

                if (syncHandler != null) {
                    syncHandlers.add(syncHandler)
                } else {
                    // A null handler means createSyncHandler already deleted the record, so the
                    // record is only logged and left out of the result.
                    logger.logWarning(TAG, "Unable to deserialize queued process with handler " + it.syncHandlerClassName)
                }
            }
        }
        return syncHandlers
    }

    /**
     * Instantiate the SyncHandler class named by given QueuedCommand. On failure the
     * QueuedCommand is deleted from storage.
     */
    fun createSyncHandler(queuedCommand: QueuedCommand?): QueueableSyncCommand? {
        var handler: QueueableSyncCommand? = null
        queuedCommand?.let {
            try {
                // A null class name goes on as a fallback name. Any failure to load the class,
                // find the constructor, construct it or cast the result ends in the catch below.
                val clazz = Class.forName(it.syncHandlerClassName ?: "")
                // The named class must have a public constructor taking exactly these four types
                // in this order.
                val constructor = clazz.getConstructor(ObjectMapper::class.java,
                        QueuedCommand::class.java,
                        TableRegistry::class.java,
                        Logger::class.java)

                handler = constructor.newInstance(objectMapper, it, daoCache, logger) as QueueableSyncCommand
            } catch (e: Exception) {
                // On any failure the record is deleted and deleteInvalid runs, and null is
                // returned.
                queuedCommandDao.delete(it)
                queuedCommandDao.deleteInvalid()
                logger.logError(TAG, e, "Error occurred creating syncHandler from stored processAndGetResponse")
            }
        }
        return handler
    }

    /**
     * Create a QueuedCommand from given syncHandler with standard objectMapper
     */
    fun toQueuedCommand(syncHandler: QueueableSyncCommand): QueuedCommand = syncHandler.toQueuedCommand(objectMapper)

    /**
     * Delete the QueuedCommand of given syncHandler from storage
     */
    fun removeSyncHandler(syncHandler: QueueableSyncCommand) {
        val queuedCommand = toQueuedCommand(syncHandler)
        queuedCommandDao.delete(queuedCommand)
    }

    /**
     * Given a syncHandler, process and serialize it as a QueuedCommand. Set results id
     * on given SyncHandler
     */
    fun saveSyncHandler(syncHandler: QueueableSyncCommand) {
        val queuedCommand = toQueuedCommand(syncHandler)
        val result = queuedCommandDao.insertOrUpdate(queuedCommand)

        // The id is copied onto both the command and the record only when storage reports an
        // insert or update and also returns an id.
        if ((result.wasInserted() || result.wasUpdated()) && result.insertedId() != null) {
            val id = result.insertedId()
            syncHandler.queuedCommandId = id
            queuedCommand.id = id
        }
    }
}
