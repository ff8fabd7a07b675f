/*
 * Turns a JSON value into a model object with Jackson and saves it through an EntityWriter. handle
 * reads the value as a tree, converts it with the overridable convertNode and passes non-null
 * results to persistModel. persistModel asks shouldPersistActiveModel, then runs
 * beforePersistingSingularActive, saveEntity and additionalActiveHandling in that order, and
 * subclasses hook into these steps.
 */
package app.parsing.handler

import app.storage.tables.EntityWriter
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * Handles parsing json field values into model objects and persisting them. Can parse single objects
 * or arrays.
 */
abstract class EntityHandler<E, D : EntityWriter<E>>
internal constructor(private val objectMapper: ObjectMapper,
                     dao: D,
                     private val modelClass: Class<E>)
    : ParsingHandler {

    @JvmField protected val dao: D = dao

    protected fun getDao(): D = dao

    protected fun getObjectMapper(): ObjectMapper {
        return objectMapper
    }

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        // Reading a tree consumes the whole value, leaving the parser on its last token as
        // ParsingManager expects.
        val modelNode = parser.readValueAs(JsonNode::class.java)
        val model = convertNode(modelNode)
        if (model != null) persistModel(modelNode, model)
    }

    protected open fun convertNode(modelNode: JsonNode?): E? {
        return objectMapper.treeToValue(modelNode, modelClass)
    }

    /**
     * Converts directly with treeToValue, bypassing convertNode, and persists each array element
     * separately.
     */
    fun processNode(modelNode: JsonNode) {
        if (modelNode.isArray) {
            for (childNode in modelNode) {
                val model = objectMapper.treeToValue(childNode, modelClass)
                persistModel(childNode, model)
            }
        } else {
            val model = objectMapper.treeToValue(modelNode, modelClass)
            persistModel(modelNode, model)
        }
    }

    open fun beforePersistingSingularActive(modelNode: JsonNode?, model: E) {}

    protected open fun additionalActiveHandling(modelNode: JsonNode?, model: E?) {}

    /**
     * The hooks run only when the gate passes, and keyed subclasses rely on
     * additionalActiveHandling coming after the save.
     */
    private fun persistModel(modelNode: JsonNode, model: E) {
        if (shouldPersistActiveModel(model)) {
            beforePersistingSingularActive(modelNode, model)

            saveEntity(model)
            additionalActiveHandling(modelNode, model)
        }
    }

    protected open fun shouldPersistActiveModel(model: E?) = true

    protected open fun saveEntity(model: E) {
        dao.insertOrUpdate(model)
    }

    override fun onStart() {

    }

    override fun onFinish() {

    }
}
