/*
 * Runs an auth process by subscribing a forwarder that passes each result event back into the same
 * process through deliverResult. It also supplies a provider whose auth0 and legacy models are one
 * shared OAuth model.
 */
package app.auth.multi

import app.auth.AuthExecutor
import app.auth.AuthProcess
import app.events.sync.SyncController
import com.branera.core.model.auth.AuthenticationModel
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.auth.OAuthAuthenticationModel

class MultiAuthProcessor : AuthExecutor {
    override fun getProvider(): MultiAuthProvider
        = AuthModelProvider()

    override fun authenticateAndExecute(authProcess: AuthProcess, i: Int) {
        executeProcess(authProcess)
    }

    private fun executeProcess(authProcess: AuthProcess) {
        authProcess.subscribe(ResultEventForwarder(authProcess))
    }

    /**
     * Both getters return the same single instance, so callers asking for the legacy model get the
     * auth0 model.
     */
    internal class AuthModelProvider : MultiAuthProvider {
        private val authModel = OAuthAuthenticationModel("")
        override val auth0AuthenticationModel: AuthenticationModel
            get() = authModel
        override val legacyAuthenticationModel: AuthenticationModel
            get() = auth0AuthenticationModel
    }

    /**
     * Loops each result event straight back into the process it is subscribed to, so the process
     * both emits and receives it.
     */
    internal class ResultEventForwarder(private val process: AuthProcess) : AuthProcess.ResultCallback {
        override fun onResult(resultEvent: SyncController) {
            process.deliverResult(resultEvent)
        }
    }

}
