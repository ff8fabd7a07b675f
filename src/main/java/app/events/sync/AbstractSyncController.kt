package app.events.sync

import app.sync.SyncResult

abstract class AbstractSyncController: SyncController {

    open val syncResults = mutableListOf<SyncResult>()
    open val syncEntities = hashMapOf<Class<*>, Any>()

    override fun clear() {
        syncResults.clear()
    }

    /**
     * An empty list counts as complete; otherwise every result must report unauthorized().
     */
    override val isComplete: Boolean
        get() {
            var order = true
            if (syncResults.isNotEmpty()) {
                order = syncResults.all { it.isNotUnauthorized() }
            }
            return order
        }

    override fun addResult(syncResult: SyncResult) {
        syncResults.add(syncResult)
        // A null entity is skipped; otherwise an entity replaces any earlier one with the same
        // class.
        syncResult.syncEntityResult?.run { syncEntities[this.javaClass] = this }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getEntity(entityType: Class<*>): T {
        return syncEntities[entityType] as T
    }

    /**
     * The result most recently added, or null when there are none.
     */
    open val lastResult: SyncResult?
        get() {
            return if (syncResults.isNotEmpty()) {
                syncResults[syncResults.size - 1]
            }
            else null
        }

    /** A sync succeeded when it finished; its result is the one most recently added. */
    val isSuccessful: Boolean get() = isFinished
    val syncResult: SyncResult? get() = lastResult

    // Finished when there is at least one result and none of them is incomplete
    open val isFinished: Boolean
        get() {
            var isFinished = syncResults.isNotEmpty()
            syncResults.filter { !it.isSyncComplete }.forEach { isFinished = false }
            return isFinished
        }
}
