/*
 * Turns a service, a path suffix and placeholder values into a URL.
 */
package app.environment

interface UrlResolver {
    fun resolveUrl(endpoint: ServiceType, path: String = "", vararg args: Pair<String, Any>): String
}
