/*
 * Reads an environment variable, returning an empty string when it is unset.
 */
package app.util

object EnvironmentReader {
    fun getEnv(variable: String): String {
        return System.getenv(variable) ?: ""
    }
}
