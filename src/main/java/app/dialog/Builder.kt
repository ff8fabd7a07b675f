package app.dialog

/** A builder producing an instance of [T]. */
interface Builder<out T> {
  /** Builds an instance of [T] from data in this builder. */
  fun build(): T
}
