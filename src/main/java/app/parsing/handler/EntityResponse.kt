/*
 * Response shape that yields an entity, or null when it cannot.
 */
package app.parsing.handler

interface EntityResponse<out E> {
    fun convertToEntity(): E?
}
