/*
 * Sync command that adds a finish hook and an offline result builder.
 */
package app.sync.command

import app.sync.SyncResult
import com.branera.core.model.auth.MultiAuthProvider

interface SimpleSyncCommand: SyncCommand {
    fun onFinished()

    fun buildResult(authenticationModel: MultiAuthProvider): SyncResult
}
