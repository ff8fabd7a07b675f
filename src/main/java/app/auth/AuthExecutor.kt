/*
 * Contract for running an AuthProcess behind authentication, with a retry count.
 */
package app.auth

import com.branera.core.model.auth.MultiAuthProvider

interface AuthExecutor {
    fun getProvider() : MultiAuthProvider

    fun authenticateAndExecute(process: AuthProcess, executionCount: Int = 0)
}
