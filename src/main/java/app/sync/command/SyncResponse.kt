/*
 * Response body shape: an optional entity plus an optional error message.
 */
package app.sync.command

interface SyncResponse<out E : Any?> {
    val responseEntity: E?

    val error: String?
}
