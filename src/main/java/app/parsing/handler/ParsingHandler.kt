/*
 * Handler lifecycle: onStart before a parse, handle for each value, onFinish after.
 */
package app.parsing.handler

import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser

interface ParsingHandler {

    fun onStart()

    fun onFinish()

    fun handle(syncResult: SyncResult, parser: JsonParser)
}
