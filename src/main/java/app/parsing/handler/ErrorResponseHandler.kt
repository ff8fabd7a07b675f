/*
 * Reads a value as ErrorModel and marks the sync result invalid with its error text, or failing
 * that its message.
 */
package app.parsing.handler

import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.branera.core.model.ErrorModel

class ErrorResponseHandler : ParsingHandler {

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        val errorModel: ErrorModel? = parser.readValueAs(ErrorModel::class.java)

        errorModel?.apply {
            // error wins over message, and if both are blank the result is left unchanged.
            when {
                !error.isNullOrBlank() -> {
                    syncResult.setSyncInvalidDataResult(error)
                }
                !message.isNullOrBlank() -> {
                    syncResult.setSyncInvalidDataResult(message)
                }
            }
        }
    }

    override fun onStart() {

    }

    override fun onFinish() {

    }
}
