/*
 * Declares a single no-argument reset operation for legacy storage types to implement.
 */
package app.storage.dao

@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
interface Clearable<M> {
    fun reset()
}
