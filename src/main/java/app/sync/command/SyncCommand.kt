/*
 * Contract for every sync command: execute, cancel, and a name used in logs.
 */
package app.sync.command

import app.sync.SyncResult
import com.branera.core.model.auth.MultiAuthProvider

interface SyncCommand {
    fun execute(authenticationModel: MultiAuthProvider): SyncResult

    fun cancel()

    val commandName: String
}
