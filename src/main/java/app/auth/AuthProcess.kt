/*
 * Lets a caller subscribe to a process's SyncController outcome and pass a result back.
 */
package app.auth

import app.events.sync.SyncController

interface AuthProcess {

    fun deliverResult(resultEvent: SyncController)

    fun subscribe(callback: ResultCallback)

    interface ResultCallback {
        fun onResult(result: SyncController)
    }

}
