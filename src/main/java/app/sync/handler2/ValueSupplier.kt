package app.sync.handler2

/**
 * An interface that provides a way to retrieve a value of a generic type.
 */
interface ValueSupplier<T> {
    /**
     * Yields a T. Nullability follows the chosen type argument.
     */
    fun get(): T
}
