/*
 * Contract for wiping a user's session state, called on logout.
 */
package app.session

interface SessionClearable {
    fun clearSession()
}
