/*
 * Runs an AuthProcess, logging in again first when needed and retrying after each incomplete
 * result. authenticateAndExecute picks the path, reAuthenticateAndRetry queues a login with the
 * AuthSession, and executeAndRetryOnFailure subscribes to the process. An incomplete result loops
 * back to a fresh login.
 */
package app.auth

import app.events.sync.SyncController
import app.network.NetworkObserver
import com.branera.core.model.auth.MultiAuthProvider

class ReAuthExecutor(val reAuthenticator: AuthSession, val networkChecker: NetworkObserver) : AuthExecutor {

    companion object {
        const val MAX_EXECUTION_COUNT = 3
    }

    override fun getProvider(): MultiAuthProvider {
        return reAuthenticator.getStore().authProvider
    }

    override fun authenticateAndExecute(process: AuthProcess, executionCount: Int) {
        // Re-auth is skipped whenever legacy auth is supported; otherwise it runs when the network
        // is connected or the login has expired.
        val needReAuth = !reAuthenticator.getStore().isLegacySupported && (networkChecker.isConnected() || !reAuthenticator.isLoggedIn())
        return if (needReAuth) {
            reAuthenticateAndRetry(process, executionCount)
        } else {
            executeAndRetryOnFailure(process, executionCount)
        }
    }

    fun reAuthenticateAndRetry(process: AuthProcess, executionCount: Int) {
        reAuthenticator.requestLogin(object : AuthSession.StatusCallback {
            override fun onFinished(success: Boolean) {
                if (success) {
                    // Each login attempt increments the count, whether it succeeded or not.
                    executeAndRetryOnFailure(process, executionCount + 1)
                } else {
                    authenticateAndExecute(process, executionCount + 1)
                }
            }
        }, executionCount > MAX_EXECUTION_COUNT)
    }

    fun executeAndRetryOnFailure(process: AuthProcess, executionCount: Int) {
        process.subscribe(object : AuthProcess.ResultCallback {
            override fun onResult(resultEvent: SyncController) {
                if (!resultEvent.isComplete) {
                    // Keeps the same count here; the login callback adds one.
                    reAuthenticateAndRetry(process, executionCount)
                } else {
                    process.deliverResult(resultEvent)
                }
            }
        })
    }

}
