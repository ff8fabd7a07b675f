/*
 * Declares a single contract for supplying a key as a String.
 */
package app.di

interface KeyProvider {
    fun getKey(): String
}
