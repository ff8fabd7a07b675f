/*
 * A service identity: a key plus a URL chosen per environment.
 */
package app.environment

interface ServiceType {
    val key: String
    fun getUrl(environment: Environment2): String
}
