/*
 * Reads values into a response class and converts them to entities, keeping KeyedEntityHandler's
 * key tracking.
 */
package app.parsing.handler

import app.storage.tables.EntityWriter
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

abstract class ResponseModelHandler<in R : EntityResponse<E>, E, D : EntityWriter<E>, K : Comparable<K>>(
        objectMapper: ObjectMapper,
        dao: D,
        modelClass: Class<E>,
        private val responseClass: Class<R>
) : KeyedEntityHandler<E, D, K>(objectMapper, dao, modelClass) {

    override fun convertNode(modelNode: JsonNode?): E? {
        // A null response or null conversion makes handle skip persistence.
        return getObjectMapper().treeToValue(modelNode, responseClass)?.convertToEntity()
    }
}
