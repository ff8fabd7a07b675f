/*
 * A single-method callback that receives one value of type E, which may be null.
 */
package app.core.widget

fun interface ValueCallback<E> {
    fun accept(value: E?)
}
