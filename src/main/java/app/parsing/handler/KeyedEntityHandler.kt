/*
 * Adds key tracking to EntityHandler so that one parse mirrors the response into storage. onStart
 * loads stored entities into a map by key, and each persisted model with a known key is dropped
 * from that map after saving. onFinish deletes whatever remains. For example, with A, B and C
 * stored and a response of A and D, D is inserted, A is overwritten, and B and C are deleted.
 */
package app.parsing.handler

import app.storage.tables.EntityWriter
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

abstract class KeyedEntityHandler<E, D : EntityWriter<E>, K>
constructor(objectMapper: ObjectMapper,
            dao: D,
            modelClass: Class<E>)
    : EntityHandler<E, D>(objectMapper, dao, modelClass) {

    private val currentEntitiesById = mutableMapOf<K, E>()

    protected open fun isEquivalent(model1: E?, model2: E?): Boolean {
        return model1 == model2
    }

    open fun isPersistable(model: E): Boolean = true

    fun isUpdateNeeded(model1: E?, model2: E?): Boolean {
        return model1 == null || isEquivalent(model1, model2)
    }

    private var currentKeyToBeRemoved: K? = null
    abstract fun getKeyFor(entity: E): K?

    override fun onStart() {
        super.onStart()
        currentEntitiesById.clear()
        // Entities whose key is null are never tracked or deleted, and a duplicate key keeps the
        // last one loaded.
        loadEntities().forEach {
            val id = getKeyFor(it)
            if (id != null) currentEntitiesById[id] = it
        }
    }

    override fun onFinish() {
        super.onFinish()
        currentEntitiesById.toList().forEach {
            deleteEntity(it.second)
        }
    }

    protected fun getCurrentEntities(): Map<K, E> {
        return currentEntitiesById
    }

    protected open fun deleteEntity(model: E) {
        getDao().delete(model)
    }

    protected abstract fun loadEntities(): List<E>

    protected fun isNewKey(key: K): Boolean {
        return currentEntitiesById[key] == null
    }

    protected fun hasChanged(key: K, model: E?): Boolean {
        return !isUpdateNeeded(currentEntitiesById[key], model)
    }

    /**
     * Final so the tracking cannot be bypassed; models that are null, not persistable or without a
     * key are never saved.
     */
    final override fun shouldPersistActiveModel(model: E?): Boolean {
        if (model == null || !isPersistable(model)) return false
        val key = getKeyFor(model) ?: return false
        // Both existing-key branches mark the key, which is removed after saveEntity in
        // additionalActiveHandling, so overrides of that hook must call super.
        when {
            isNewKey(key) -> {
                //create this object
            }
            hasChanged(key, model) -> {
                // keep the stored object out of the deletions in onFinish(), it gets overwritten
                currentKeyToBeRemoved = key
            }
            else -> {
                // keep the stored object out of the deletions in onFinish()
                currentKeyToBeRemoved = key
            }
        }

        return true
    }

    override fun additionalActiveHandling(modelNode: JsonNode?, model: E?) {
        super.additionalActiveHandling(modelNode, model)
        currentKeyToBeRemoved?.let { currentEntitiesById.remove(it) }
        currentKeyToBeRemoved = null
    }
}
